/*
 * Builds the home screen as a two-column grid of buttons, one for each type-1 section that has an
 * icon, and rebuilds it from the database on every resume. Taps are routed to another screen, an
 * external app, the phone dialer or a browser, depending on the section. On a fresh, online start
 * that was not opened for a notification or deep link, it starts a content update through
 * ActionActivity. The update result arrives in onActivityResult, which schedules later updates,
 * counts new messages, then retries any pending notification or deep link against the fresh data.
 * The intent extras "notificationReceived" and PARAM_DEEP_LINK_RECIEVED serve as pending flags and
 * are set to false once handled.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.Application.App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.Constants;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.constant.Icon;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.entity.SectionDao;
import cz.jalmevel.cityguide.kotlin_utils.BackgroundImageCut;
import cz.jalmevel.cityguide.kotlin_utils.SelectorUtils;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.util.DeveloperUtils;
import cz.jalmevel.cityguide.util.FacebookUtil;
import cz.jalmevel.cityguide.util.LoginChangeListener;
import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.util.B;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.ScreenUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for every grid button, and as a login listener so the LOGIN tile's
 * title follows the login state.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener, LoginChangeListener {
	/**
	 * Bundle key under which onSaveInstanceState stores lastReleaseDateBefore.
	 */
	private static final String PARAM_LAST_RELEASE_DATE_BEFORE = "LAST_RELEASE_DATE_BEFORE";
	/**
	 * Intent extra flag set by intent(Context, long); it stays true until the deep link has been
	 * handled.
	 */
	private static final String PARAM_DEEP_LINK_RECIEVED = "DEEP_LINK_RECIEVED";
	private static final String PARAM_DEEP_LINK_ITEM_GUID = "DEEP_LINK_ITEM_GUID";

	/**
	 * Release timestamp taken just before an update starts; after the update, messages released
	 * later than this count as new.
	 */
	private long lastReleaseDateBefore;

	/**
	 * Static so the static launchSection can create and reuse it; onActivityResult offers every
	 * result to it first.
	 */
	private static FacebookUtil facebookUtil;

	/**
	 * Built in loadData2 for the current grid size; createGridButton takes one background tile per
	 * cell from it, so it must exist before any button is made.
	 */
	private BackgroundImageCut imageCut;

	/**
	 * Title view of the LOGIN tile, or null when the grid has no such tile.
	 */
	private TextView loginButton;

	/**
	 * True only while an update the user asked for is running; it makes the success toast appear
	 * once and is then reset.
	 */
	private boolean updateClicked = false;

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Request code that keeps the promo import result apart from ordinary update results in
	 * onActivityResult.
	 */
	private static final int REQ_CODE_PROMO = 44343;

	/**
	 * Calls BaseActivity's overload that takes a layout instead of the one-argument
	 * super.onCreate, hence the lint suppression.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_dashboard);

		actionBar.setTitleColor(getResources().getColor(R.color.actionbar_title_dashboard));
		actionBar.setTitle(getString(R.string.activity_title_dashboard), true);
		actionBar.enableAction1Img(true);
		// Only developers get a different action image; onActionClicked decides what the tap does
		// in either mode.
		if (DeveloperUtils.isDeveloper()) {
			actionBar.setAction1Img(R.drawable.icon_1150);
		}
		actionBar.setActionLogo(DeveloperUtils.logoClicked);

		// Paired with the removal in onDestroy so the listener is not kept after the activity is
		// gone.
		App.addLoginChangeListener(this);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Restores the baseline so an update result delivered after recreation still counts
		// messages from the right point.
		if (savedInstanceState != null) {
			lastReleaseDateBefore = B.getLong(savedInstanceState, PARAM_LAST_RELEASE_DATE_BEFORE, 0L);
		}

		// A notification wins over a deep link. Both skip the automatic update here, because each
		// handler starts an update itself when its item is missing locally.
		if (B.getBoolean(getIntent(), "notificationReceived", false)) {
			processNotification(getIntent(), true);
		} else if (B.getBoolean(getIntent(), PARAM_DEEP_LINK_RECIEVED, false)) {
			processDeepLink(getIntent(), true);
		} else {
			// Updates only on a fresh start, not after recreation, and only when online.
			if (savedInstanceState == null && NetworkUtils.isOnline(this)) {
				updateApp();
			}
		}
	}

	/**
	 * With notifyOnError true this is the first attempt. A missing item triggers an update while
	 * online, and the flag stays set so onActivityResult calls again with false. A guid of 0 or
	 * less does nothing.
	 */
	private void processDeepLink(Intent intent, boolean notifyOnError) {
		long guid = B.getLong(intent, PARAM_DEEP_LINK_ITEM_GUID, 0L);
		if (guid > 0) {
			if (AppUtils.loadItem(guid) != null) {
				startActivity(ItemDetailActivity.intent(this, guid, true));
				// The flag is written on the activity's own intent, which is where onCreate and
				// onActivityResult read it.
				getIntent().putExtra(PARAM_DEEP_LINK_RECIEVED, false);
			} else {
				// Example: a link to guid 42 that is not stored yet starts an update when online;
				// if 42 is still missing afterwards, the second call shows the toast and clears
				// the flag.
				if (notifyOnError && NetworkUtils.isOnline(this)) {
					updateApp();
				} else {
					Toast.makeText(this, R.string.deeplink_notexist, Toast.LENGTH_SHORT).show();
					getIntent().putExtra(PARAM_DEEP_LINK_RECIEVED, false);
				}
			}
		}
	}

	/**
	 * Both callers pass getIntent(), so reading the guid from getIntent() and the title and
	 * message from intent reads the same extras.
	 */
	private void processNotification(Intent intent, boolean notifyOnError) {
		String itemGuidString = B.getString(getIntent(), "notificationItemGuid");
		if (StringUtils.isNotEmpty(itemGuidString)) {
			Item detailItem;
			try {
				detailItem = AppUtils.loadItem(Long.parseLong(itemGuidString));
			} catch (NumberFormatException e) {
				Log.e("processNotification", "Guid is not a number: " + e.getMessage());
				startActivity(PushNotificationActivity.intent(this,
						B.getString(intent, "notificationTitle"),
						B.getString(intent, "notificationMessage"), null));
				// mark received
				getIntent().putExtra("notificationReceived", false);
				// terminate processing
				return;
			}

			if (detailItem != null) {
				startActivity(ItemDetailActivity.intent(this, detailItem.getGuid().longValue()));
				getIntent().putExtra("notificationReceived", false);
			} else {
				if (notifyOnError && NetworkUtils.isOnline(this)) {
					updateApp();
				} else {
					// With notifyOnError true this branch is reached only offline, so it reports
					// "not found". With false the item is still missing after an update, so it
					// reports "expired".
					String itemMessage = null;
					if (notifyOnError) {
						itemMessage = getString(R.string.notification_message_not_found);
					} else {
						itemMessage = getString(R.string.notification_message_expired);
					}
					startActivity(PushNotificationActivity.intent(this,
							B.getString(intent, "notificationTitle"),
							B.getString(intent, "notificationMessage"), itemMessage));
					// mark received
					getIntent().putExtra("notificationReceived", false);
				}
			}
		} else {
			// no item guid
			startActivity(PushNotificationActivity.intent(this,
					B.getString(intent, "notificationTitle"),
					B.getString(intent, "notificationMessage"), null));
			getIntent().putExtra("notificationReceived", false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so a message count stored after an update is
		// already in the badge this rebuild draws.
		loadData2();
	}

	@Override
	public void onLoginChange(Content content) {
		setupLoginButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.removeLoginChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(PARAM_LAST_RELEASE_DATE_BEFORE, lastReleaseDateBefore);
	}

	/**
	 * The options list is filled only when the inflated root is a ListView. Every choice ends with
	 * recreate() and hides the dialog.
	 */
	private void showChooserDebugDialog() {
		View developerOptionsView = getLayoutInflater().inflate(R.layout.dialog_developer_options, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(developerOptionsView);
		dialogBuilder.setMessage("Developerské možnosti");
		final AlertDialog alertDialog = dialogBuilder.create();

		if (developerOptionsView instanceof ListView) {
			ListView listView = (ListView) developerOptionsView;
			String[] devOptionsData;
			devOptionsData = new String[] {"Vycistit", "Diff release", "Output release", "Diff test", "Output test",
					"Vypnout vyvojarsky mod"};
			listView.setAdapter(
					new ArrayAdapter<String>(App.getContext(), R.layout.simple_list_item, devOptionsData));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 clears the database; 1 runs the normal update; 2 clears and loads
					// the full release output; 3 applies the test diff; 4 clears and loads the
					// test output; 5 leaves developer mode and restarts.
					switch (position) {
					case 0:
						App.getDB().cleanDB();
						Toasts.showShortToast("Všechny položky byly vymazány z databáze. (krome <Content>)");
						DeveloperUtils.log("DB removed: ");
						break;
					case 1:
						updateClicked = true;
						DeveloperUtils.log("Diff release: " + DB.loadContent().getUpdateContentUrl());
						updateApp();
						break;
					case 2:
						App.getDB().cleanDB();
						Toasts.showLongToast("DB vymazána. Stahuji release: " + DeveloperUtils.getOutputUrl());
						DeveloperUtils.log("Output release: " + DeveloperUtils.getOutputUrl());
						// The RESOURCE_DOES_NOT_EXIST outcome is handled here; onActivityResult
						// answers it with the upgrade dialog.
						ActionActivity.show(DashboardActivity.this, DeveloperUtils.getOutputUrl(),
								ActionResult.createHandler().letMeHandle("RESOURCE_DOES_NOT_EXIST"));
						break;
					case 3:
						updateClicked = true;
						Toasts.showLongToast(
								"Info: Funguje pouze pro aktualizovanou verzi release DB. Aktualizuji test: "
										+ DeveloperUtils.getTestDiffUrl());
						DeveloperUtils.log("Diff test: " + DeveloperUtils.getTestDiffUrl());
						ActionActivity.show(DashboardActivity.this, DeveloperUtils.getTestDiffUrl(),
								ActionResult.createHandler().letMeHandle("RESOURCE_DOES_NOT_EXIST"));
						break;
					case 4:
						App.getDB().cleanDB();
						Toasts.showLongToast("DB vymazána. Stahuji test: " + DeveloperUtils.getTestOutputUrl());
						DeveloperUtils.log("Output test: " + DeveloperUtils.getTestOutputUrl());
						ActionActivity.show(DashboardActivity.this, DeveloperUtils.getTestOutputUrl(),
								ActionResult.createHandler().letMeHandle("RESOURCE_DOES_NOT_EXIST"));
						break;

					case 5:
						DeveloperUtils.setIsDeveloper(false);
						Toasts.showShortToast("Jiz nejste vyvojar.");
						DeveloperUtils.log("Developer mode finished: ");
						DeveloperUtils.restartApp();
						break;
					}
					recreate();
					alertDialog.hide();
				}

			});
		}
		alertDialog.show();
	}

	@Override
	public void onActionClicked(View view) {
		int id = view.getId();
		// Developers get the options menu, everyone else a manual update that ends with the "data
		// current" toast.
		if (id == R.id.actionbar_imgAction1) {
			if (DeveloperUtils.isDeveloper()) {
				showChooserDebugDialog();
			} else {
				updateClicked = true;
				updateApp();
			}
		}
	}

	private void updateApp() {
		// The baseline is taken before the download. Example: with T as the newest release before,
		// three messages released after T later give a badge of 3.
		lastReleaseDateBefore = DB.getLastReleaseDateTimestamp();
		String releaseAddress = DB.loadContent().getUpdateContentUrl();
		ActionActivity.show(this, releaseAddress,
				ActionResult.createHandler().letMeHandle("RESOURCE_DOES_NOT_EXIST"));

		// The promo import is skipped for developers and once App reports it as imported.
		if (!App.getRewardImproted() && !DeveloperUtils.isDeveloper()) {
			OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

				@Override
				public void idsAvailable(final String userId, String pushToken) {
					Handler handler = new Handler();
					// Defers importReward by 100 ms through a Handler instead of running it
					// straight from the callback.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							importReward(userId);
						}
					}, 100);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook login results are consumed first and stop all further handling.
		if (facebookUtil != null && facebookUtil.onActivityResult(requestCode, resultCode, data)) {
			return; // was handled there
		}

		// A non-null result here belongs to the promo import; returning keeps it out of the update
		// handling below. Success opens the fixed promo item.
		ActionResult result = ActionActivity.onActionResult(REQ_CODE_PROMO, requestCode, resultCode, data);
		if (result != null) {
			if (result.is("SUCCESS")) {
				// A successful promo import opens the fixed promo item's detail.
				startActivity(ItemDetailActivity.intent(this, Constants.ITEM_PROMO_GUID, false, true));
			}
			return;
		}

		result = ActionActivity.onActionResult(requestCode, resultCode, data);
		if (result != null) {
			// The update source is missing, so the user is offered an app upgrade. Pending
			// notification and deep link flags are left untouched.
			if (result.is("RESOURCE_DOES_NOT_EXIST")) {
				new AppUpgradeDialogFragment().show(getSupportFragmentManager(), "appUpgrade");

				return;
			} else {
				if (result.is("SUCCESS")) {
					// Only a successful update plans the next update task; the toast follows only
					// a user-requested update.
					UpdateService.planUpdateTask(this);
					if (updateClicked) {
						Toasts.showShortToast(this, getString(R.string.dashboard_actual_data));
						updateClicked = false;
					}
				}

				// Runs for every result except RESOURCE_DOES_NOT_EXIST. When the count is
				// positive, the baseline moves to the newest release so the same messages are not
				// counted again by a later update; createGridButton shows the stored count.
				long newMessageCount = Math.max(0, DB.getMessageCountReleasedAfter(lastReleaseDateBefore));
				if (newMessageCount > 0) {
					lastReleaseDateBefore = DB.getLastReleaseDateTimestamp();
					App.getPreferences().putNewMessagesCount(Math.max(0, newMessageCount));
				}

				// process pending notifications
				if (B.getBoolean(getIntent(), "notificationReceived", false)) {
					// process notification message
					processNotification(getIntent(), false);
				} else if (B.getBoolean(getIntent(), PARAM_DEEP_LINK_RECIEVED, false)) {
					// process deep-link
					processDeepLink(getIntent(), false);
				}

				return;
			}
		}
	}

	/**
	 * Queries type-1 sections by ascending SortIndex, clears the grid, drops sections without an
	 * icon, then adds one horizontal row for each pair.
	 */
	private void loadData2() {
		QueryBuilder<Section> qb = DB.createSession().getSectionDao().queryBuilder();
		qb.where(SectionDao.Properties.Type.eq(1));
		qb.orderAsc(SectionDao.Properties.SortIndex);
		List<Section> sections = qb.list();

		LinearLayout view = (LinearLayout) findViewById(R.id.GridLayout);
		view.removeAllViews();

		removeSectionsWithoutIconAssigned(sections);

		// Rounds up for an odd count. Example: 5 sections give 3 rows, so the background is cut
		// into a 2 by 3 grid of tiles.
		int height = (int) Math.ceil(((double) sections.size()) / 2);
		imageCut = new BackgroundImageCut(R.drawable.bg_dashboard, 2, height);

		for (int i = 0; i < sections.size(); i = i + 2) {
			LinearLayout horizontal = new LinearLayout(this);
			horizontal.setOrientation(LinearLayout.HORIZONTAL);
			int extraPadding = 0;
			// Every row gets a top padding of twice the margin; only the last row also gets that
			// bottom padding. With 5 sections the last row starts at i=4, with 4 sections at i=2.
			if (i + 2 >= sections.size() && getResources().getDimensionPixelSize(R.dimen.dashboard_button_margin) > 0) {
				extraPadding = getResources().getDimensionPixelSize(R.dimen.dashboard_button_margin) * 2;
			}
			horizontal.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dashboard_button_margin) * 2, 0,
					extraPadding);

			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParameters.gravity = Gravity.CENTER;
			view.addView(horizontal, layoutParameters);

			// x is the column and i/2 the row, which selects the matching background tile.
			horizontal.addView(
					createGridButton(sections.get(i), 0, i / 2),
					createLayoutParams());

			// prijde tu objekt vpravo
			if (i + 1 < sections.size()) {
				horizontal.addView(
						createGridButton(sections.get(i + 1), 1, i / 2),
						createLayoutParams());
			} else {
				// With an odd count an empty View takes the second slot, so the lone button keeps
				// half the row.
				horizontal.addView(
						new View(this), createLayoutParams());
			}
		}
	}

	/**
	 * Must run before the row count is computed and before createGridButton, which stores the icon
	 * id in an int and would fail on a null id.
	 */
	private void removeSectionsWithoutIconAssigned(List<Section> sections) {
		List<Section> sectionsWithoutIcon = new LinkedList<Section>();
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			boolean noIcon;
			try {
				Integer imgressource = Icon.item2ResourceId(section, false);
				noIcon = imgressource == null;
			} catch (Exception e) {
				noIcon = true;
			}

			if (noIcon) {
				sectionsWithoutIcon.add(section);
			}
		}

		// Sections are collected first and removed afterwards, so the list is not changed while
		// the loop indexes it.
		sections.removeAll(sectionsWithoutIcon);
	}

	protected LinearLayout.LayoutParams createLayoutParams() {

		int widthNomerator = getResources().getInteger(R.integer.grid_button_width_numerator);
		int widthDenomerator = getResources().getInteger(R.integer.grid_button_width_denominator);
		int widthExtra = getResources().getInteger(R.integer.grid_button_width_extra);
		// Divides before multiplying, so the result is truncated first. Example: a shortest side
		// of 1080 with numerator 2 and denominator 7 gives 1080/7=154, times 2 is 308; an extra of
		// 40 makes the height 348.
		int wid = ScreenUtils.getScreenMinSize(this) / widthDenomerator * widthNomerator;
		int hig = wid + widthExtra;
		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(wid, hig);
		layoutParameters.gravity = Gravity.CENTER;

		// Weight 1 lets both cells of a row share the leftover width equally.
		layoutParameters.weight = 1;
		layoutParameters.width = wid;
		layoutParameters.height = hig;

		layoutParameters.topMargin = 0;
		layoutParameters.bottomMargin = 0;
		layoutParameters.rightMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_button_margin);
		layoutParameters.leftMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_button_margin);
		return layoutParameters;
	}

	/**
	 * create dashboard button
	 *
	 * @param section    section
	 * @param x          - order in row
	 * @param y          - row order
	 *
	 * @return grid item layout
	 */
	@SuppressLint("NewApi")
	private View createGridButton(Section section, int x, int y) {
		TextView tv;
		View view = LayoutInflater.from(DashboardActivity.this).inflate(R.layout.layout_grid_item, null);

		Button button = (Button) view.findViewById(R.id.dashboardButton);

		button.setOnClickListener(DashboardActivity.this);
		// onClick reads the section back from this tag.
		button.setTag(section);

		// The background tile is used only when the resource flag allows it and the cut produced
		// an image; otherwise the layout's own background stays.
		if (getResources().getBoolean(R.bool.use_image_as_button_bg)) {
			Bitmap img = imageCut.get(x, y);
			if (img != null) {
				StateListDrawable backg = SelectorUtils.dashboardButton(ContextCompat.getColor(App.getContext(), R.color.dashboard_button_background_selected), img);
				button.setBackground(backg);
			}
		}
		tv = (TextView) view.findViewById(R.id.text);
		tv.setText(StringUtils.nvl(section.getTitle(), ""));

		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		// Never null here, because removeSectionsWithoutIconAssigned removed such sections
		// earlier.
		@DrawableRes int resource = Icon.item2ResourceId(section, false);
		iv.setImageResource(resource);

		TextView badge = (TextView) view.findViewById(R.id.dashboardBadge);
		long messages = App.getPreferences().getNewMessagesCount();
		// The badge shows only on the MESSAGES tile and only for a positive stored count.
		if (DashboardItem.MESSAGES.equals(DashboardItem.valueOf(section)) && messages > 0) {
			VectorUtils.setBackground(badge, R.drawable.pocet_aktualizaci_podklad, R.color.pocet_aktualizaci);
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(messages));
		} else {
			badge.setVisibility(View.GONE);
		}

		if (DashboardItem.LOGIN.equals(DashboardItem.valueOf(section))) {
			// Kept so onLoginChange can later retitle this tile without rebuilding the grid.
			loginButton = tv;
			setupLoginButton();
		}

		return view;
	}

	private void setupLoginButton() {
		if (loginButton != null) {
			loginButton.setText(AppUtils.isLogged() ? getString(R.string.dashboard_login_profile)
					: getString(R.string.dashboard_login_login));
		}
	}

	@Override
	public void onClick(View view) {
		Section section = (Section) view.getTag();

		launchSection(this, section.getGuid().longValue());
	}

	/**
	 * Reloads the section and checks its URL for the app's own scheme prefixes: link jumps to
	 * another section, open starts another app, phone dials, bus_positions opens the map. Other
	 * URLs, or none, go to the private overload.
	 */
	public static void launchSection(Activity activity, long guid) {
		Section targetSection = DB.loadSection(guid);
		if (StringUtils.isNotEmpty(targetSection.getUrl())) {
			if (targetSection.getUrl().startsWith("cityguide://link?guid=")) {
				// deeplink
				try {
					targetSection = DB.loadSection(
							Integer.parseInt(targetSection.getUrl().substring("cityguide://link?guid=".length())));
				} catch (Exception e) {
					Toasts.showShortToast(activity.getString(R.string.error_load_section));
					return;
				}
			} else if (targetSection.getUrl().startsWith("cityguide://open?")) {
				// deeplink
				try {
					String intentParams = targetSection.getUrl().substring("cityguide://open?".length());
					// Example: "androidPackage=com.example.app&x=1" has the key at 0, and
					// 0+1+14=15 skips the key and '=', leaving "com.example.app&x=1"; splitting at
					// '&' gives the package.
					String intentUri = intentParams.substring(intentParams.indexOf("androidPackage") + 1
							+ "androidPackage".length());
					String packageName = intentUri.split("&")[0];

					// An installed app is started through its launcher intent, otherwise its store
					// page opens; both go through the leave dialog.
					Intent leaveIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
					if (leaveIntent == null) {
						// no exists app to deeplink, open in app store
						leaveIntent = Intents.openAppStore(packageName);
					} else {
						leaveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					}

					showLeaveDialog(activity, leaveIntent);
				} catch (Exception e) {
					Toasts.showShortToast(activity.getString(R.string.error_launch_section));
				}
				return;
			} else if (targetSection.getUrl().startsWith("cityguide://phone?number=")) {
				// deeplink
				Intents.startSafe(activity,
						Intents.callPhoneNumber(
								targetSection.getUrl().substring("cityguide://phone?number=".length())));
				return;
			} else if (targetSection.getUrl().startsWith("cityguide://bus_positions?")) {
				activity.startActivity(MapActivity2.intent(activity, targetSection));
				return;
			}
		}
		launchSection(activity, targetSection);
	}

	/**
	 * A null section does nothing. Any section with a URL opens externally, the FACEBOOK item
	 * through facebookUtil and the rest through the browser dialog; the later checks apply only to
	 * sections without a URL.
	 */
	private static void launchSection(Activity activity, Section section) {
		if (section == null) {
			return;
		}
		DashboardItem itemSection = DashboardItem.valueOf(section);

		if (StringUtils.isNotEmpty(section.getUrl())) {
			if (itemSection == DashboardItem.FACEBOOK) {
				// otevre plnou facebook app na dane stranku
				if (facebookUtil == null) {
					facebookUtil = new FacebookUtil();
				}
				facebookUtil.loginAndNavigateToPage(activity, section.getUrl());
			} else {
				showLeaveDialog(activity, section.getUrl());
			}
			return;
		}
		// A section whose getSectionSection equals the MESSAGES item's guid opens the messages
		// screen filtered to that section.
		if (section.getSectionSection() != null && section.getSectionSection() == DashboardItem.MESSAGES.guid) {
			// section for messages
			activity.startActivity(MessagesActivity.intent(activity, section.getGuid().longValue()));
			return;
		}
		if (section.getGuid() == Constants.SECTION_UREDNI_DESKA_GUID) {
			activity.startActivity(MessagesActivity.intent(activity, section.getGuid().longValue()));
			return;
		}
		// A section with no DashboardItem mapping opens the generic item list for its guid.
		if (itemSection == null) {
			activity.startActivity(ListItemActivity.intent(activity, section.getGuid().longValue()));
			return;
		}

		switch (itemSection) {
		case CLEANING:
			activity.startActivity(CleaningActivity.intent(activity));
			break;
		case SETTINGS:
			activity.startActivity(SettingsActivity.intent(activity));
			break;
		case SEARCH:
			activity.startActivity(SearchActivity.intent(activity));
			break;
		case SURVEY:
			activity.startActivity(SurveyActivity.intent(activity));
			break;
		case NAMEDAYS:
			activity.startActivity(NamedayActivity.intent(activity));
			break;
		case GUIDE:
			activity.startActivity(GuidesActivity.intent(activity));
			break;
		case SOS:
			activity.startActivity(SosActivity.intent(activity));
			break;
		case HIGHLIGHTS:
			activity.startActivity(HighlightsActivity.intent(activity));
			break;
		case ABOUT:
			activity.startActivity(AboutActivity.intent(activity));
			break;
		case WEATHER:
			activity.startActivity(WeatherActivity.intent(activity));
			break;
		case DIARY:
			activity.startActivity(CultureActivity.intent(activity));
			break;
		case LOGIN:
			activity.startActivity(AppUtils.isLogged() ? LoggedActivity.intent(activity) : LoginActivity.intent(activity));
			break;
		case FAULTS:
			// A non-empty defect_my_url string selects the defects list screen, otherwise the
			// report form.
			if (StringUtils.isNotEmpty(activity.getString(R.string.defect_my_url))) {
				activity.startActivity(DefectsActivity.intent(activity));
			} else {
				activity.startActivity(DefectsReportActivity.intent(activity));
			}
			break;
		case MESSAGES:
			activity.startActivity(MessagesActivity.intent(activity));
			break;
		case EVENTS:
			activity.startActivity(EventsActivity.intent(activity));
			break;
		default:
			activity.startActivity(ListItemActivity.intent(activity, itemSection));
			break;
		}
	}

	public static Intent intent(Context context) {
		return Intents.intent(context, R.string.activity_dashboard);
	}

	/**
	 * Sets the flags that onCreate reads, so the dashboard opens the item detail or updates first.
	 */
	public static Intent intent(Context context, long guid) {
		Intent intent = Intents.intent(context, R.string.activity_dashboard);
		intent.putExtra(PARAM_DEEP_LINK_RECIEVED, true);
		intent.putExtra(PARAM_DEEP_LINK_ITEM_GUID, guid);
		return intent;
	}

	/**
	 * Asks before leaving the app. Continue starts the intent and turns any failure, such as no
	 * matching app, into a toast; Back only closes the dialog.
	 */
	public static void showLeaveDialog(final Context ctx, final Intent intent) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder
				.setMessage(
						ctx.getString(R.string.dashboard_leave_app_dialog_text) + " " + ctx.getString(R.string.app_name))
				.setTitle(R.string.dashboard_leave_app_dialog_title)
				.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							ctx.startActivity(intent);
						} catch (Exception e) {
							Toasts.showLongToast(ctx.getString(R.string.error_dashboard_noactivityfound));
						}
					}
				})
				.setNegativeButton(R.string.dialog_back, null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Wraps the URL in a browse intent for the same confirmation.
	 */
	public static void showLeaveDialog(Context context, String url) {
		Intent intent = Intents.browseURL(url);

		showLeaveDialog(context, intent);
	}

	/**
	 * Sends the promo URL and user id. A non-empty response is saved as promo.xml in the files
	 * directory and passed to ActionActivity under REQ_CODE_PROMO. App.setRewardImported runs only
	 * in onSuccesfullRequest or when promo_url is empty.
	 */
	private void importReward(String userId) {
		String promo = getString(R.string.promo_url);
		if (StringUtils.isNotEmpty(promo)) {
			new GetHttpsEternalAsyncTask(this, promo, userId) {
				@Override
				public void onSuccesfullRequest(String response) {
					if (StringUtils.isNotEmpty(response)) {
						File promoFile = new File(DashboardActivity.this.getFilesDir(), "promo.xml");
						try {
							// FileOutputStream truncates, so each import replaces the previous
							// promo.xml.
							FileOutputStream stream = new FileOutputStream(promoFile);
							stream.write(response.getBytes());
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String uri = Uri.fromFile(promoFile).toString();
						ActionActivity.show(DashboardActivity.this, REQ_CODE_PROMO, uri, null);
					}

					App.setRewardImported();
				}
			}.execute();
		} else {
			App.setRewardImported();
		}
	}

	/**
	 * A public static fragment, so the system can recreate the dialog after a configuration
	 * change. Confirming opens the app store; cancel only closes it.
	 */
	public static class AppUpgradeDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(R.string.application_upgrade);

			builder.setPositiveButton(R.string.application_upgrade_button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getActivity().startActivity(Intents.openAppStore());
				}
			});

			builder.setNegativeButton(R.string.application_upgrade_button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});

			// Create the AlertDialog object and return it
			return builder.create();
		}

	}
}
