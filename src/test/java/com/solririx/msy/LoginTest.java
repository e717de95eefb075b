/*
 * Robolectric tests for logging in: the granted menu after a good login, refusals for a wrong
 * password or an empty field, and offline login for a user remembered from an earlier online
 * login. They also check that the stub server can decrypt what DESUtil encrypts with the interface
 * key. The login helper types the credentials and taps login, and loggedIn then waits for the next
 * screen to start and follows it.
 */
package com.solririx.msy;

import android.app.Activity;
import android.view.View;

import com.solririx.msy.Aty.BaseActivity;
import com.solririx.msy.Aty.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import utills.DESUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Fills both fields and taps login but does not wait, so the refusal tests can check the toast
     * right away.
     */
    private LoginActivity login(String name, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, name);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /**
     * Waits until the login starts another screen, because the login answer arrives by a request.
     */
    private BaseActivity loggedIn(Activity login) throws Exception {
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, BaseActivity.class);
    }

    @Test
    public void goodCredentialsShowTheGrantedMenu() throws Exception {
        // Set true beforehand to show that a new login overwrites this flag with the rights it
        // receives.
        Config.QY_ZCD_GPS = true;//an earlier login's track rights
        BaseActivity main = loggedIn(login("zhangsan", "654321"));
        assertFalse(Config.QY_ZCD_GPS);
        assertEquals("2", Config.U_ID);
        assertEquals("张三", Config.U_NAME);
        assertFalse(Config.OFFLINE_LOGIN);
        View work = main.findViewById(R.id.fragment_content);
        // The menu shows only the entries this user's rights allow: some are shown and others are
        // hidden.
        assertTrue(shown(work, R.id.bdgl));
        assertTrue(shown(work, R.id.coal_qy_zcd));
        assertTrue(shown(work, R.id.coal_qy_db));
        assertFalse(shown(work, R.id.coal_qy_cg));
        assertTrue(shown(work, R.id.report_hc));
        assertFalse(shown(work, R.id.report_ht));
        assertFalse(shown(work, R.id.jdgl));
        assertFalse(shown(work, R.id.baseDataManage));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = login("zhangsan", "000000");
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity login = login("zhangsan", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheRememberedUserLogsInOffline() throws Exception {
        // A first online login remembers the user. Pointing the server at a closed port then makes
        // the same credentials log in offline, with fewer menu entries than online.
        loggedIn(login("zhangsan", "654321"));
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS, 0).edit()
                .putString("server_address", "http://127.0.0.1:1").commit();
        BaseActivity main = loggedIn(login("zhangsan", "654321"));
        assertTrue(Config.OFFLINE_LOGIN);
        assertEquals("2", Config.U_ID);
        View work = main.findViewById(R.id.fragment_content);
        assertTrue(shown(work, R.id.coal_qy_zcd));
        assertFalse(shown(work, R.id.coal_qy_db));
        assertFalse(shown(work, R.id.report_hc));
    }

    @Test
    public void theServerDecryptsWhatDesUtilEncrypts() throws Exception {
        // The sample text holds Chinese characters as well as ASCII, so the check covers the text
        // encoding as well as the DES step.
        String text = "{\"methodType\":\"1\",\"name\":\"蒙A12345\"}";
        assertEquals(text, StubServer.decrypt(new DESUtil(Config.INTERFACE_KEY).encrypt(text)));
    }
}
