package app.home;

import com.google.android.gms.ads.AdListener;

import in.quanoren.apollo.modules.home.HomeScreenActivity;

public class AdClosedListener extends AdListener {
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
