/*
 * Shared steps for screen tests. Each test starts on a new device with fresh SDK singletons and
 * seeds users on the stub server through register and login calls that block until answered. It
 * then opens screens and works their views through the activity field, which holds the screen most
 * recently opened.
 */
package com.meltavex.sdk.activity;

import static com.obrenix.tw.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.obrenix.tw.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

abstract class ScreenSteps {
    Activity activity;
    UserManager users;

    /**
     * UserManager is fetched only after TestSupport.setUp clears its singleton, so no user carries
     * over between tests.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        users = UserManager.getInstance(app());
    }

    static ClientAPP app() {
        return (ClientAPP) RuntimeEnvironment.getApplication();
    }

    // A stored user with password "pw-" + name, logged in; null name: this device's guest.
    static User login(String name) throws Exception {
        return signIn(register(name));
    }

    /**
     * Returns only after the server answers with success.
     */
    static User signIn(User user) throws Exception {
        call(l -> user.login(app(), l));
        return user;
    }

    static User register(String name) throws Exception {
        User user = new User();
        user.setDeviceID(app().getDeviceID());
        // A guest is only built here and signed in by login. Its password becomes "pw-null",
        // because concatenation turns a null name into "null".
        user.setIsGuest(name == null);
        user.setUsername(name);
        user.setPassword("pw-" + name);
        if (name != null) {
            call(l -> user.register(app(), l));
        }
        return user;
    }

    /**
     * Runs one request and blocks until its listener fires, and a failure message becomes the
     * assertion's "but was" text. A failure with a null message leaves the slot empty, so await
     * times out instead.
     */
    private static void call(Consumer<RequestListener> request) throws Exception {
        String[] answer = new String[1];
        request.accept(new RequestListener() {
            public void onResult(int tag, JSONObject data) {
                answer[0] = "ok";
            }

            public void onFail(int tag, int status, String msg) {
                answer[0] = msg;
            }
        });
        await(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
    }

    static String toast() {
        // A toast with a custom view is read from txt_toast_toast; any other toast falls back to
        // its plain text.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.txt_toast_toast)).getText().toString();
    }

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(app(), screen);
    }

    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        // The intent must carry an explicit component, whose class name is loaded to pick the
        // screen to build.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    Activity next() throws Exception {
        return open(shadowOf(activity).getNextStartedActivity());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
