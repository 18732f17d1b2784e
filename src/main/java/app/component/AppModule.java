/*
 * Holds the application given at construction and hands it out directly, or as the context of a
 * Glide RequestManager; each repository provider returns, typed as its interface, the
 * implementation it receives.
 */
package app.component;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository;
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository;

/**
 * The DI component's module: the application, the two repositories under their interfaces and the image loader.
 */
public final class AppModule {
  private final AndroidApplication application;

  public AppModule(AndroidApplication application) {
    this.application = application;
  }

  public AndroidApplication provideApplication() {
    return application;
  }

  public AccountRepository provideAccountRepository(AccountRepository.AuthRepositoryImpl repository) {
    return repository;
  }

  public ContentRepository provideContentRepository(ContentRepository.ContentRepositoryImpl repository) {
    return repository;
  }

  /**
   * Calls Glide.with on each call, using the application as context, so image loads are tied to
   * the application rather than to a screen.
   */
  public RequestManager provideGlide() {
    return Glide.with(application);
  }
}
