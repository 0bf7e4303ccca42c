/*
 * Robolectric tests of the account screens, with StubServer started before each test. The helpers
 * fill the registration and log-in forms row by row through FormSteps, trigger the action and
 * return the form. The tests then check the logged-in flag, the user data in DB, toasts and
 * started activities.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.runAction;
import static cz.jalmevel.cityguide.FormSteps.tapAction;
import static cz.jalmevel.cityguide.FormSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registration, log-in, profile and log-out against the server stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Fills rows 1 to 4 and row 9 by index and submits. Every registration uses the same password,
	 * which the log-in tests rely on.
	 */
	static RegistrationActivity register(String email) throws InterruptedException {
		RegistrationActivity form = Robolectric.setupActivity(RegistrationActivity.class);
		type(form, 1, "Alžběta");
		type(form, 2, "Nováková");
		type(form, 3, email);
		type(form, 4, "tajne-heslo");
		type(form, 9, "12");
		tapAction(form);
		runAction(form);
		return form;
	}

	static LoginActivity logIn(String email, String password) throws InterruptedException {
		LoginActivity form = Robolectric.setupActivity(LoginActivity.class);
		type(form, 2, email);
		type(form, 3, password);
		tapAction(form);
		runAction(form);
		return form;
	}

	@Test
	public void register_createsTheAccountAndLogsIn() throws Exception {
		RegistrationActivity form = register("jana.register@example.org");
		assertTrue(AppUtils.isLogged());
		assertEquals("Nováková", DB.loadContent().getUserLastName());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());

		// Registering the same address a second time must fail with the already-registered toast.
		register("jana.register@example.org");
		assertEquals("Tento e-mail je již zaregistrován", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOut_clearsTheUser() throws Exception {
		register("jana.logout@example.org");
		LoggedActivity profile = Robolectric.setupActivity(LoggedActivity.class);
		// Tapping the profile's action logs out, clears the stored user and opens the log-in
		// screen.
		tapAction(profile);
		assertFalse(AppUtils.isLogged());
		assertNull(DB.loadContent().getUserHouseNumber());
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logIn_withTheRegisteredAccount() throws Exception {
		register("jana.login@example.org");
		// Logging out first makes the log-in start from a logged-out state.
		tapAction(Robolectric.setupActivity(LoggedActivity.class));
		assertTrue(logIn("jana.login@example.org", "tajne-heslo").isFinishing());
		assertTrue(AppUtils.isLogged());
		assertEquals("Alžběta", DB.loadContent().getUserFirstName());
	}

	@Test
	public void logIn_wrongPasswordShowsItsError() throws Exception {
		register("jana.wrong@example.org");
		tapAction(Robolectric.setupActivity(LoggedActivity.class));
		// A failed log-in leaves the form open.
		assertFalse(logIn("jana.wrong@example.org", "jine-heslo").isFinishing());
		assertEquals("Nesprávný e-mail nebo heslo", ShadowToast.getTextOfLatestToast());
		assertFalse(AppUtils.isLogged());
	}

	@Test
	public void logIn_validationRules() {
		LoginActivity form = Robolectric.setupActivity(LoginActivity.class);
		// Only the address is filled, so the first tap hits the missing-field rule. The second tap
		// has both fields but a malformed address.
		type(form, 2, "jana@example.org");
		tapAction(form);
		assertEquals("Vyplňte e-mail a heslo", ShadowToast.getTextOfLatestToast());
		type(form, 2, "jana.example.org");
		type(form, 3, "heslo");
		tapAction(form);
		assertEquals("Zadejte platný e-mail", ShadowToast.getTextOfLatestToast());
		// Neither failed attempt may start another activity.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void rotation_keepsAHalfFilledForm() {
		org.robolectric.android.controller.ActivityController<RegistrationActivity> screen =
				Robolectric.buildActivity(RegistrationActivity.class).setup();
		type(screen.get(), 1, "Jana");
		type(screen.get(), 3, "jana@example.org");
		// recreate rebuilds the activity as a rotation does; the typed rows must come back and the
		// untouched row 2 must stay empty.
		screen.recreate();
		assertEquals("Jana", ((EditText) FormSteps.row(screen.get(), 1).findViewById(R.id.editValue)).getText().toString());
		assertEquals("", ((EditText) FormSteps.row(screen.get(), 2).findViewById(R.id.editValue)).getText().toString());
		assertEquals("jana@example.org", ((EditText) FormSteps.row(screen.get(), 3).findViewById(R.id.editValue)).getText().toString());
	}
}
