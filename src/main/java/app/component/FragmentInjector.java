/*
 * Declares the injection entry points for the app's fragments, home-screen widgets, its base
 * activity and the application object. Each method receives an instance that already exists and
 * returns nothing, so an implementation must work on the object passed in rather than create one.
 * Every method has its own name instead of sharing an overloaded name, so a caller has to choose
 * the method that matches its own class. The listed types come from several feature packages (top,
 * program, search, serial, mypage, other, login, register, member, detail, carousel, webview,
 * widget).
 */
package app.component;

import app.ui.BaseActivity;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.features.carousel.CarouselDetailFragment;
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment;
import jp.co.fendevo.webapi.v4.features.detail.LiveDetailsFragment;
import jp.co.fendevo.webapi.v4.features.detail.LiveDetailsPremiumFragment;
import jp.co.fendevo.webapi.v4.features.login.LoginFormFragment;
import jp.co.fendevo.webapi.v4.features.login.LoginFragment;
import jp.co.fendevo.webapi.v4.features.member.MemberFragment;
import jp.co.fendevo.webapi.v4.features.mypage.DownloadListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.FollowListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.MyListFragment;
import jp.co.fendevo.webapi.v4.features.mypage.WatchHistoryFragment;
import jp.co.fendevo.webapi.v4.features.other.BackgroundSettingFragment;
import jp.co.fendevo.webapi.v4.features.other.NoticeFragment;
import jp.co.fendevo.webapi.v4.features.other.OtherFragment;
import jp.co.fendevo.webapi.v4.features.other.RequestsFragment;
import jp.co.fendevo.webapi.v4.features.other.SettingsDownloadFragment;
import jp.co.fendevo.webapi.v4.features.other.SettingsStreamingFragment;
import jp.co.fendevo.webapi.v4.features.other.StbLoginFragment;
import jp.co.fendevo.webapi.v4.features.program.OriginalProgramDetailFragment;
import jp.co.fendevo.webapi.v4.features.program.PremiumListFragment;
import jp.co.fendevo.webapi.v4.features.program.PremiumListTabletFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramCornerFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramDetailsTabletFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramEventFragment;
import jp.co.fendevo.webapi.v4.features.program.ProgramsFragment;
import jp.co.fendevo.webapi.v4.features.program.SeePastNewsFragment;
import jp.co.fendevo.webapi.v4.features.register.RegisterFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchProgramFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchResultFragment;
import jp.co.fendevo.webapi.v4.features.search.SearchSortingFragment;
import jp.co.fendevo.webapi.v4.features.serial.CasterDetailFragment;
import jp.co.fendevo.webapi.v4.features.serial.SerialDetailFragment;
import jp.co.fendevo.webapi.v4.features.serial.SerialFragment;
import jp.co.fendevo.webapi.v4.features.top.ArticleDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.ArticleFragment;
import jp.co.fendevo.webapi.v4.features.top.CasterFragment;
import jp.co.fendevo.webapi.v4.features.top.EventDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.HomeFragment;
import jp.co.fendevo.webapi.v4.features.top.LiveFragment;
import jp.co.fendevo.webapi.v4.features.top.NewsDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.NewsFragment;
import jp.co.fendevo.webapi.v4.features.top.RichFocusDetailsFragment;
import jp.co.fendevo.webapi.v4.features.top.SpecialDetailFragment;
import jp.co.fendevo.webapi.v4.features.top.SpecialFragment;
import jp.co.fendevo.webapi.v4.features.top.TopFragment;
import jp.co.fendevo.webapi.v4.features.webview.WebViewFragment;
import jp.co.fendevo.webapi.v4.features.widget.LargeFollowWidget;
import jp.co.fendevo.webapi.v4.features.widget.LargeNewsWidget;
import jp.co.fendevo.webapi.v4.features.widget.MediumFollowWidget;
import jp.co.fendevo.webapi.v4.features.widget.MediumNewsWidget;

public interface FragmentInjector {
  void injectSettingsDownload(SettingsDownloadFragment fragment);

  void injectBackgroundSetting(BackgroundSettingFragment fragment);

  void injectCasterDetail(CasterDetailFragment fragment);

  void injectLogin(LoginFragment fragment);

  void injectSearch(SearchFragment fragment);

  void injectCarouselDetail(CarouselDetailFragment fragment);

  void injectSpecialDetail(SpecialDetailFragment fragment);

  void injectLoginForm(LoginFormFragment fragment);

  /**
   * Widget classes go through this same interface as fragments, with separate methods for the
   * large and medium follow and news widgets.
   */
  void injectLargeFollowWidget(LargeFollowWidget widget);

  void injectProgramCorner(ProgramCornerFragment fragment);

  /**
   * The tablet detail fragment has its own method, separate from injectProgramDetail, so each
   * layout variant has to call the method that matches its class.
   */
  void injectProgramDetailsTablet(ProgramDetailsTabletFragment fragment);

  void injectCaster(CasterFragment fragment);

  void injectRichFocusDetails(RichFocusDetailsFragment fragment);

  void injectSettingsStreaming(SettingsStreamingFragment fragment);

  void injectWebView(WebViewFragment fragment);

  void injectRequests(RequestsFragment fragment);

  void injectArticle(ArticleFragment fragment);

  void injectStbLogin(StbLoginFragment fragment);

  void injectSpecial(SpecialFragment fragment);

  void injectDownloadList(DownloadListFragment fragment);

  void injectWatchHistory(WatchHistoryFragment fragment);

  /**
   * Takes FollowListFragment, the same type that injectFollowList accepts, so that fragment can be
   * passed to either method.
   */
  void injectFollow(FollowListFragment fragment);

  void injectMediumFollowWidget(MediumFollowWidget widget);

  void injectOriginalProgramDetail(OriginalProgramDetailFragment fragment);

  /**
   * Takes a BaseActivity, the only activity-level target in this interface. Because Java accepts
   * subtypes for the parameter, any activity extending BaseActivity can be passed.
   */
  void injectPayload(BaseActivity activity);

  void injectOther(OtherFragment fragment);

  void injectProgramDetail(ProgramDetailFragment fragment);

  void injectSearchSorting(SearchSortingFragment fragment);

  void injectLargeNewsWidget(LargeNewsWidget widget);

  void injectMediumNewsWidget(MediumNewsWidget widget);

  void injectSeePastNews(SeePastNewsFragment fragment);

  void injectNotice(NoticeFragment fragment);

  void injectSearchResult(SearchResultFragment fragment);

  void injectHome(HomeFragment fragment);

  void injectMember(MemberFragment fragment);

  void injectNews(NewsFragment fragment);

  void injectProgramEvent(ProgramEventFragment fragment);

  void injectSerial(SerialFragment fragment);

  void injectTop(TopFragment topFragment);

  /**
   * This is the only application-level entry point; its target is the AndroidApplication object
   * itself rather than a screen or widget.
   */
  void injectApplication(AndroidApplication application);

  /**
   * The premium live details screen has a method separate from injectLiveDetails, so each of the
   * two fragment classes calls its own.
   */
  void injectLiveDetailsPremium(LiveDetailsPremiumFragment fragment);

  void injectArticleDetail(ArticleDetailFragment fragment);

  void injectLiveDetails(LiveDetailsFragment fragment);

  void injectNewsDetail(NewsDetailFragment fragment);

  void injectPremiumList(PremiumListFragment fragment);

  void injectEventDetail(EventDetailFragment fragment);

  void injectLive(LiveFragment fragment);

  void injectSerialDetail(SerialDetailFragment fragment);

  void injectPrograms(ProgramsFragment fragment);

  void injectMyList(MyListFragment fragment);

  void injectSearchProgram(SearchProgramFragment fragment);

  void injectEpisodeDetails(EpisodeDetailsFragment fragment);

  /**
   * The tablet premium list has a method separate from injectPremiumList, in the same way as the
   * program detail tablet variant.
   */
  void injectPremiumListTablet(PremiumListTabletFragment fragment);

  void injectRegister(RegisterFragment fragment);

  void injectFollowList(FollowListFragment fragment);
}
