/*
 * Checks that the launch screen, built through its full lifecycle with Robolectric, shows the
 * login form: the hints of the login and password fields and the labels of the enter, register and
 * forgot-password buttons, compared as exact strings.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsLoginForm() {
        GeometriaActivity activity = Robolectric.buildActivity(GeometriaActivity.class).setup().get();
        assertEquals("Логин", ((EditText) activity.findViewById(R.id.login)).getHint().toString());
        assertEquals("Пароль", ((EditText) activity.findViewById(R.id.password)).getHint().toString());
        assertEquals("Войти", ((Button) activity.findViewById(R.id.enterButton)).getText().toString());
        assertEquals("Регистрация", ((Button) activity.findViewById(R.id.registerButton)).getText().toString());
        assertEquals("Забыли пароль?", ((Button) activity.findViewById(R.id.forgotButton)).getText().toString());
    }
}
