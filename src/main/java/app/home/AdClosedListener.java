package app.home;

import b.f.b.b.a.b_2;

import in.quanoren.apollo.modules.home.HomeScreenActivity;

public class AdClosedListener extends b_2 {
  public final HomeScreenActivity activity;
  public AdClosedListener(HomeScreenActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void d() {
    // Hands the held activity to showBannerAd each time d() is called.
    HomeScreenActivity.showBannerAd(activity);
  }
}
