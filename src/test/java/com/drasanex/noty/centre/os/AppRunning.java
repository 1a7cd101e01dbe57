/*
 * Puts the app in its running state before each test, in a fixed order. AsyncTask work runs
 * inline. Every permission is granted before launch, so the activity's gates pass. The activity is
 * set up, then MainService is started and NLService is bound. Only then are the status bar and the
 * notification list looked up for subclasses.
 */
package com.drasanex.noty.centre.os;

import static com.drasanex.noty.centre.os.Phone.find;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drasanex.noty.centre.os.activities.MainActivity;
import com.drasanex.noty.centre.os.services.MainService;
import com.drasanex.noty.centre.os.services.NLService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as a phone runs it: permissions granted, launched, MainService started and NLService
 * bound, so that the overlay is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class AppRunning {
    protected ActivityController<MainActivity> launcher;
    protected MainActivity activity;
    protected ServiceController<MainService> main;
    protected ServiceController<NLService> listener;
    protected View statusBar;
    protected RecyclerView list;

    @Before
    public void startApp() {
        // Runs AsyncTask work on the calling thread, so background loading has finished before the
        // next statement. Tests that need the work held back override this again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Phone.grantAll();
        // setup takes the activity through create, start and resume.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launcher.get();
        main = Phone.startAsked(MainService.class);
        listener = Phone.bindListener();
        // Looked up last, once the service and the listener are running.
        statusBar = find(R.id.status_bar_view);
        list = find(R.id.recycler_view);
    }
}
