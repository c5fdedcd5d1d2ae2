package app.home;

import com.google.android.gms.ads.AdListener;

import in.quanoren.apollo.modules.home.HomeScreenActivity;

public class BannerLoadedListener extends AdListener {
  public final HomeScreenActivity activity;
  public BannerLoadedListener(HomeScreenActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void d() {
    // Hands the held activity to showBannerAd each time the banner loads.
    HomeScreenActivity.showBannerAd(activity);
  }
}
