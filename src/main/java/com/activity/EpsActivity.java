/*
 * Hosts the full-screen reader. On creation it builds a vertical container and reloads shared
 * data, then records the launch target from the intent extras. It next chooses portrait or
 * landscape paging from the session's orientation setting and adds a ReaderView that shows the
 * matching page list. Lifecycle callbacks are forwarded to EffectController, and onDestroy
 * releases the effect and cache singletons. The static isReady flag is cleared while content is
 * being set up and is restored only when an instance is destroyed after finish(). finish() must
 * therefore set finishing before onDestroy runs, because that flag decides between a full teardown
 * and a Tracker reset only.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cleanup.ResourceCleaner;
import tracking.Tracker;
import reader.ConfigLoader;
import reader.DataLoader;
import reader.ReadingSession;
import device.DeviceChecker;
import eps.cache.ArticleCache;
import eps.action.ActionRouter;
import eps.component.ReaderView;
import effect.EffectController;
import effect.EffectManager;

public class EpsActivity extends Activity {

    protected LinearLayout contentLayout;
    /**
     * Set only by finish(); onDestroy reads it to tell a close through finish() apart from any
     * other destroy, and only the former clears the session and data.
     */
    protected boolean finishing = false;

    protected ReaderView readerView;
    protected ReadingSession readingSession;
    protected ArticleCache articleCache;

    /**
     * Shared by all instances: false from the start of initContent until an instance that called
     * finish() is destroyed.
     */
    protected static boolean isReady = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * The no-title request has to come before setContentView, because Android rejects window
     * feature requests once content has been set.
     */
    protected void initLayout() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentLayout);

        initContent();
    }

    protected void initContent() {
        // DataLoader is released and loaded again before anything below reads from it.
        releaseCaches();

        isReady = false;
        articleCache = ArticleCache.getInstance();

        Tracker.register(new LifecycleListener(this));

        Intent intent = this.getIntent();
        // Extras mean a launch toward a specific article, so the launcher is reset and pointed at
        // that article and cell; without extras the default target is loaded.
        if (intent != null && intent.getExtras() != null) {
            // Clear session data
            ArticleLauncher.getInstance().reset();

            // Re-load config data
            new ConfigLoader(this.getApplicationContext());

            // If a key is missing, the article id becomes "" and the cell becomes -1.
            String articleId = intent.getExtras().getString("articleID", "");
            int cellIndex = intent.getExtras().getInt("cellIndex", -1);
            ArticleLauncher.getInstance().setTarget(articleId, cellIndex);
            // Extras are cleared after use, so a later pass through initContent on this same
            // intent takes the default branch.
            intent.replaceExtras((Bundle) null);
        } else {
            // Preparing session data
            ArticleLauncher.getInstance().loadDefault();
        }
        readingSession = ReadingSession.getInstance();

        // prepare view effects
        EffectManager.init(getApplicationContext(), readingSession);
        EffectManager.getInstance().attach(this);


        // Init UI component
        readerView = new ReaderView(this);
        DeviceChecker.init(getApplicationContext());
        ActionRouter.register(this);

        // Set Orientation
        switch (readingSession.getOrientationSetting()) {
            // Setting 1 uses page mode 1 and locks portrait. If the screen is currently landscape,
            // the method returns right after the request, so no reader view is added in this pass.
            case 1:
                ReadingSession.setPageMode(1);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // Setting 2 mirrors setting 1 with page mode 2 and a landscape lock, and returns early
            // when the screen is currently portrait.
            case 2:
                ReadingSession.setPageMode(2);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            // Setting 3 leaves orientation unlocked and picks page mode 2 on tablets and 1
            // otherwise. Any other setting leaves the page mode that ReadingSession already holds.
            case 3:

                if (DeviceChecker.getInstance().isTablet(this)) { // 平板
                    ReadingSession.setPageMode(2);
                } else {
                    ReadingSession.setPageMode(1);
                }
            default:
                break;
        }


        // Set Content
        if (ReadingSession.getPageMode() == 2) {
            // Page mode 2 builds the landscape pages. Only under setting 3 is the current index
            // passed through toLandscapeIndex before display; settings 1 and 2 keep the index as
            // it is.
            readingSession.setupLandscape();

            if (ReadingSession.getInstance().getOrientationSetting() == 3) {

                int pageId = readingSession.getCurrentIndex();
                int newIndex = readingSession.toLandscapeIndex(pageId);
                readingSession.setCurrentIndex(newIndex);
            }

            readerView.showLandscape(ReadingSession.getInstance().getLandscapePages());
        } else { // Portrait
            // This portrait branch mirrors the landscape one, converting the index with
            // toPortraitIndex only under setting 3.
            readingSession.setupPortrait();

            if (ReadingSession.getInstance().getOrientationSetting() == 3) {
                int pageId = readingSession.getCurrentIndex();
                int newIndex = readingSession.toPortraitIndex(pageId);
                readingSession.setCurrentIndex(newIndex);
            }

            readerView.showPortrait(ReadingSession.getInstance().getPortraitPages());
        }

        // The view is added last, after its page list has been set.
        contentLayout.addView(readerView);
    }

    protected void releaseCaches() {
        DataLoader.release();
        DataLoader.load();
    }

    protected void onResume() {
        EffectController.resume();
        super.onResume();
    }

    protected void onPause() {
        EffectController.pause();
        super.onPause();
    }

    /**
     * The effect and article cache singletons are released on every destroy, whatever the reason
     * for it.
     */
    protected void onDestroy() {
        EffectController.destroy();
        EffectManager.release();
        ArticleCache.release();


        // Only a destroy that follows finish() cleans up resources, clears the reading session and
        // data, and sets isReady again; any other destroy only resets the Tracker.
        if (finishing) {
            ResourceCleaner.cleanUp();
            ReadingSession.clear();
            DataLoader.release();
            isReady = true;
        } else {
            Tracker.reset();
        }

        super.onDestroy();
    }

    /**
     * finishing is set here, before the system can call onDestroy, and the Tracker is reset
     * straight away.
     */
    public void finish() {
        finishing = true;
        Tracker.reset();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // EffectController handles Back first, and the activity falls back to the default
        // behaviour only when it returns false.
        if (!EffectController.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public static boolean isReady() {
        return isReady;
    }
}
