/*
 * Shows one item as a vertical list of dynamic widgets built from its database record: title,
 * image slider, parking availability, description, promo codes, defect comments, attachments,
 * links, time, place, contact card and waste data. The item guid and flags come from the launching
 * intent. onLoadData clears the model and rebuilds it on every call, and onItemChange calls it
 * again, because the activity registers itself as a listener in onCreate and unregisters in
 * onDestroy. Parking availability and defect comments are fetched through ActionActivity, and
 * their results arrive in onActivityResult. Parking results rewrite two kept text widgets in
 * place, while defect results trigger a full reload.
 */
package cz.jalmevel.cityguide;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;

import cat.ereza.logcatreporter.LogcatReporter;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.ContactType;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.constant.Dustbin;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Contact;
import cz.jalmevel.cityguide.entity.ContactCard;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.pdf.PdfDetailApi21Activity;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.util.ItemChangeListener;
import cz.jalmevel.cityguide.widget.ActionBarWidget;
import cz.jalmevel.cityguide.widget.ButtonWidget;
import cz.jalmevel.cityguide.widget.CaptionWidget;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.FavouriteButtonWidget;
import cz.jalmevel.cityguide.widget.ImageSliderWidget;
import cz.jalmevel.cityguide.widget.IntentActivityButtonWidget;
import cz.jalmevel.cityguide.widget.IntentButtonWidget;
import cz.jalmevel.cityguide.widget.ListItemWidget;
import cz.jalmevel.cityguide.widget.MakeBookingButtonWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.cityguide.widget.TitleTextWidget;
import cz.jalmevel.cityguide.workmanager.NotificationCreator;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.ResourceUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

@SuppressWarnings("unchecked")
public class ItemDetailActivity extends BaseListActivity implements ItemChangeListener {

    /**
     * Database guid of the shown item, read from the "guid" extra; Bundle.getLong yields 0 when
     * that extra is absent.
     */
    protected long itemGuid = -1;
	/**
	 * When set, every load, reloads included, posts a notification for the item through
	 * NotificationCreator.
	 */
	protected boolean notif;
    /**
     * When set, the first opening of the screen marks the item as read.
     */
    protected boolean useVisitedDate;
    /**
     * Parking controller id parsed from the first PARKING_ID attribute; zero or below hides the
     * availability section.
     */
    protected int parkingId = -1;
    /**
     * Kept so onActivityResult can rewrite the availability text without rebuilding the list; null
     * until a connected load creates it.
     */
    private TextWidget parkingTextWidget;
    private TextWidget parkingDateTextWidget;

    /**
     * Request codes that route ActionActivity results to the parking or the defect branch of
     * onActivityResult.
     */
    protected static final int REQ_CODE_SMARTPARKING = 55342;
    protected static final int REQ_CODE_DEFECT = 55343;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the fields are already set when base-class
		// setup runs.
		notif = getIntent().getExtras().getBoolean("notif");
		itemGuid = getIntent().getExtras().getLong("guid");
        useVisitedDate = getIntent().getExtras().getBoolean("useVisitedDate");

        // The guid is cast to int for the crash key; values outside the int range wrap around.
        Crashlytics.setInt("item_guid", (int) itemGuid);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel((int) itemGuid); // remove notification from notification bar on this one

        super.onCreate(savedInstanceState);

        // actionBar is used only after super.onCreate. With this flag off, the title goes into an
        // in-list ActionBarWidget instead.
        if (!getResources().getBoolean(R.bool.item_detail_activity_use_action_bar)) {
            actionBar.hide();
        }

       // Runs only on a fresh start, not on recreation, so the read mark and change event fire
       // once per opening.
       if (savedInstanceState == null) {
            markMessageAsRead();
        }

        // Registered after markMessageAsRead, so the change fired there does not reload this
        // screen; later changes to any item do.
        Application.App.addItemChangeListener(this);
	}

    /**
     * Does nothing unless useVisitedDate is set and AppUtils finds the item. Listeners are told of
     * the change so other screens can refresh.
     */
    private void markMessageAsRead() {
        if (useVisitedDate) {
            Item item = AppUtils.loadItem(itemGuid);
            if (item != null) {
                FakeDB.itemRead(item.getGuid());
                Application.App.fireItemChangeListeners(item);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Application.App.removeItemChangeListener(this);
    }

    @Override
	protected MapperContext createMapper() {
		MapperContext mapper = super.createMapper();
	    mapper.register(ActionBarWidget.class);
		mapper.register(ListItemWidget.class);
		mapper.register(CaptionWidget.class);
		mapper.register(TextWidget.class);
        mapper.register(DelimiterWidget.class);
        mapper.register(ImageSliderWidget.class);
        mapper.register(ButtonWidget.class);
        mapper.register(IntentButtonWidget.class);
        mapper.register(FavouriteButtonWidget.class);
        mapper.register(MakeBookingButtonWidget.class);
		mapper.register(TitleTextWidget.class);
		mapper.register(IntentActivityButtonWidget.class);
		return mapper;
	}

    @Override
    public void onItemChange(Item item) {
        loadData();
    }

    @Override
	public void onLoadData() {

		// The whole list is rebuilt on every call, so widgets from the previous load are dropped
		// first.
		DynamicWidgetListModel model = (DynamicWidgetListModel) adapter.getModel();
		model.clear();

		final Item item = DB.loadItem(itemGuid);

		// If the item is missing from the database, the screen closes instead of showing an empty
		// list.
		if (item == null) {
			finish();
			return;
		}

        if (notif) {
            NotificationCreator.createNotification(this, item);
        }
		
		// Falls back to the generic detail title when the item has no title.
		String actionbarTitle = StringUtils.nevl(item.getTitle(), getString(R.string.activity_title_item_detail));
		ActionBarWidget actionbarWidget = null;
        // There are three layouts. With sharing enabled, an in-list bar receives the item.
        // Otherwise the activity action bar is used, or an in-list bar with the title only.
        // actionbarWidget stays null in the middle case, and that leaves no refresh action.
        if (getResources().getBoolean(R.bool.sharing_enabled)) {
            actionbarWidget = new ActionBarWidget(this, actionbarTitle, item);
            model.add(actionbarWidget);
        } else {
            if (getResources().getBoolean(R.bool.item_detail_activity_use_action_bar)) {
                actionBar.setBiggerRightMarginTitle();
                actionBar.setTitle(actionbarTitle);
            } else {
                actionbarWidget = new ActionBarWidget(actionbarTitle, this);
                model.add(actionbarWidget);
            }
        }

        if (StringUtils.isNotEmpty(item.getTitle())) {
            model.add(new TitleTextWidget(item.getTitle()));
        }

		// images
		List<cz.jalmevel.widget.dynamics.ImageSliderWidget.SliderImage> imgList = AppUtils.createImageSliderWidgetKeys(this, item.getGuid(), true);
   		if (!imgList.isEmpty()) {
            model.add(new ImageSliderWidget(-1, this, item.getGuid(), imgList));
   		}
   		
   		// parkovaciho controller
		List<Attribute> listPark = AppUtils.extractAttributes(AttributeType.PARKING_ID, item.getItemAttributes());
		if (EmptinessChecker.isNotEmpty(listPark)) {
            try {
                // Only the first PARKING_ID attribute counts. A non-numeric value is reported and
                // leaves parkingId unchanged.
                parkingId = Integer.parseInt(listPark.get(0).getValue());
            } catch (NumberFormatException ex) {
                Crashlytics.logException(ex);
            }
            // Zero or negative ids, including the initial -1, skip the whole availability section.
            if (parkingId > 0) {
                model.add(new CaptionWidget(getString(R.string.detail_availability), null));
                // The request starts at once. The two widgets added below hold bare labels until
                // onActivityResult writes the numbers into them.
                if (NetworkUtils.checkConnection(this)) {
                    importParkingAvailability();
                    parkingTextWidget = new TextWidget("Volných parkovacích míst:\nCelkem parkovacích míst:");
                    parkingDateTextWidget = new TextWidget("Čas poslední aktualizace:");
                    model.add(parkingTextWidget);
                    model.add(parkingDateTextWidget);
                } else {
                    model.add(new TextWidget("Pro zobrazení informací o obsazenosti se prosím připojte k Internetu a stiskněte tlačítko obnovit. "));
                }
                if (actionbarWidget != null) {
                    // If defect comments are also present, their handler below takes the single
                    // text action; its reload (loadData) imports the availability again.
                    actionbarWidget.setText1Action("Obnovit", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            importParkingAvailability();
                        }
                    });
                }
            }
   		}
   		
		// description
		if (StringUtils.isNotEmpty(item.getText())) {
			model.add(new CaptionWidget(getString(R.string.detail_description), null));
			model.add(new TextWidget(item.getText()));
		}

        // promo codes
        List<Attribute> listPromoCodes = AppUtils.extractAttributes(AttributeType.PROMO_CODE, item.getItemAttributes());
        if (EmptinessChecker.isNotEmpty(listPromoCodes)) {
            model.add(new CaptionWidget(getString(R.string.detail_promocodes), null));
            for (Attribute attribute : listPromoCodes) {
                String code = attribute.getValue();
                if (StringUtils.isNotEmpty(code)) {
                    model.add(new TextWidget(code));
                }
            }
        }
		
		// comments
		List<Attribute> comments = AppUtils.extractAttributes(AttributeType.DEFECT_COMMENT, item.getItemAttributes());
		// Each comment shows its value on the first line and its text on the second.
		if (comments.size() > 0) {
            model.add(new CaptionWidget(getString(R.string.detail_comments), null));
        	for (Attribute comment : comments) {
        		model.add(new TextWidget(comment.getValue() + "\n" + comment.getText()));
        	}
            if (actionbarWidget != null) {
                actionbarWidget.setText1Action("Obnovit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importDefectComments();
                    }
                });
            }
            // Widens the activity bar's title margin whenever comments exist, even if the in-list
            // bar is used.
            actionBar.setBiggerRightMarginTitle();
        }

		// downloadable docs	
		List<Attribute> pdfAttachments = AppUtils.extractAttributes(AttributeType.PDF, item.getItemAttributes());
		if (EmptinessChecker.isNotEmpty(pdfAttachments)) {
            // Numbering for generated names; it advances only when a name is generated.
            int count=1;
			for (Attribute attach : pdfAttachments) {
				String name = attach.getText();
				final String resourceURI = StringUtils.nvl(attach.getPath(), attach.getUrl());
				if (StringUtils.isEmpty(name)) {
                    if (getResources().getBoolean(R.bool.autorename_attachment_enabled)) {
                        // A lone unnamed attachment gets the plain label. With several, each
                        // unnamed one gets a number. For example, with three attachments where the
                        // second is named, the first and third get 1 and 2.
                        String index = pdfAttachments.size() == 1 ? "" : " č."+count++;
                        name = getString(R.string.detail_attachment) + index;
                    } else if (resourceURI != null) {
                        // Uses the text after the last slash, e.g. "docs/a.pdf" gives "a.pdf".
                        name = resourceURI.substring(resourceURI.lastIndexOf('/')+1);
                    }
				}
				// A local path wins over a URL for the same attachment.
				if (StringUtils.isNotEmpty(attach.getPath())) {
                    String localPDF = ResourceUtils.resourceURI(this, attach.getPath());
                    Intent intentO = new Intent(Intent.ACTION_VIEW);
                    // If the file is not found, the non-image assets are copied into Caches, the
                    // miss is reported, and the lookup is retried once.
                    if(localPDF == null) {
                        AppUtils.copyAssetsNonImage(this, "Caches");
                        LogcatReporter.reportExceptionWithLogcat(new RuntimeException("PDF was missing in Caches"));
                        localPDF = ResourceUtils.resourceURI(this, attach.getPath());
                    }
                    if (localPDF != null) {
                        File file = new File(localPDF.replace("file://", ""));
                        Uri apkURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                        intentO.setDataAndType(apkURI, "application/pdf");
                        intentO.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentO.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        PackageManager packageManager = getPackageManager();
                        // With no app that handles PDFs, API 21 and above fall back to the in-app
                        // PdfDetailApi21Activity. Older versions get no button, only a log entry.
                        ComponentName componentName = intentO.resolveActivity(packageManager);
                        if (componentName != null) {
                            model.add(new IntentButtonWidget(name, R.drawable.ic_button_attachment, Intent.createChooser(intentO, "Zvolte aplikaci pro otevření souboru PDF")));
                        } else {
                            if (Build.VERSION.SDK_INT >= 21) {
                                model.add(new IntentActivityButtonWidget(name, R.drawable.ic_button_attachment, PdfDetailApi21Activity.intentPath(this, name, localPDF)));
                            } else {
                                String msg = "Cannot open PDF (no app) and SKD < 21";
                                Log.e("ItemDetailActivity", msg);
                                Crashlytics.log(msg);
                            }
                        }
                    }
				} else if (StringUtils.isNotEmpty(attach.getUrl())) {
                    // A remote PDF first tries a viewer intent and falls back to opening the URL
                    // in a browser if nothing resolves it.
                    PackageManager pm = getPackageManager();
					Intent intent = Intents.openPDFnew(Uri.parse(attach.getUrl()));
                    if (intent.resolveActivity(pm) == null) {
                        intent = Intents.browseURL(attach.getUrl());
                   }
					model.add(new IntentButtonWidget(name, R.drawable.ic_button_attachment, intent));
		   		}
		   	}
	   	}

		// photos
		for (Attribute attach : AppUtils.extractAttributes(AttributeType.ONLINE_IMAGE, item.getItemAttributes())) {
            // A button appears only when a name can be cut from the path or URL. A value without
            // any slash yields "" and hides it.
            String photoName = getAttachName(StringUtils.nevl(attach.getPath(), attach.getUrl()));
            if (StringUtils.isNotEmpty(photoName)) {
                model.add(new IntentButtonWidget(StringUtils.nevl(attach.getText(), photoName), R.drawable.ic_button_image, PhotoAttributeActivity.intent(this, attach.getGuid())));
            }
		}

        for (Attribute attach : AppUtils.extractAttributes(AttributeType.ONLINE_FILE, item.getItemAttributes())) {
            // Online files use only the URL and open in a browser rather than in the photo screen.
            String photoName = getAttachName(attach.getUrl());
            if (StringUtils.isNotEmpty(photoName)) {
                model.add(new IntentButtonWidget(StringUtils.nevl(attach.getText(), photoName), R.drawable.ic_button_image, Intents.browseURL(attach.getUrl())));
            }
        }

		// label for more info (online content)
		if (StringUtils.isNotEmpty(item.getUrl()) && NetworkUtils.isOnline(this)) {
			model.add(new IntentButtonWidget(getString(R.string.showOnlineContent), R.drawable.ic_button_web, Intents.browseURL(item.getUrl())));
		}

        // The favourite button appears only for event items, and only when a diary section exists.
        if (DashboardItem.EVENTS.equals(DashboardItem.valueOf(item)) && DB.loadSection(DashboardItem.DIARY.guid) != null) {
            model.add(new FavouriteButtonWidget(item));
        }
		
		// time
		final String when = StringUtils.nevl(item.getTime(), CalendarUtils.formatSmartIntervalWithDaysTwoLines(item.getStartDate(), item.getEndDate(), false));
		if (StringUtils.isNotEmpty(when)) {
        	model.add(new CaptionWidget(getString(R.string.detail_when), null));
        	model.add(new TextWidget(when));
        	// Only the start date is checked before the calendar button is offered.
        	if (item.getStartDate() != null) {
        		model.add(new IntentButtonWidget(getString(R.string.addToCalendar), R.drawable.ic_button_calendar, Intents.addToCalendar(item.getTitle(), item.getStartDate(), item.getEndDate(), item.getText(), item.getPlace())));
        	}
		}

		// place and map
		if (StringUtils.isNotEmpty(item.getPlace()) || (EmptinessChecker.isAllNotEmpty(item.getLongitude(), item.getLatitude()) && item.getLongitude() != 0 && item.getLatitude() != 0)) {
        	model.add(new CaptionWidget(getString(R.string.detail_where), null));
        	if (StringUtils.isNotEmpty(item.getPlace())) {
        		model.add(new TextWidget(item.getPlace()));
        	}
        	if (EmptinessChecker.isAllNotEmpty(item.getLongitude(), item.getLatitude()) && item.getLongitude() != 0 && item.getLatitude() != 0) {
        		model.add(new IntentButtonWidget(getString(R.string.showOnMap), R.drawable.ic_button_map, MapActivity.intent(this, new MapContent(item, false))));
        	}
		}

		// contact card
		if (item.getItemContactCard() != null) {
			ContactCard card = DB.loadContactCard(item.getItemContactCard());
			if (card != null) {
		    	String caption = StringUtils.nevl(card.getTitle(), getString(R.string.detail_who));
		    	model.add(new CaptionWidget(caption, null));
		    	if (!StringUtils.isEmpty(card.getText())) {
		    		model.add(new TextWidget(card.getText()));
		    	}
		    	if (EmptinessChecker.isNotEmpty(card.getContactCardContacts())) {
                    // Contacts are sorted in place by accent-stripped title so accented names sort
                    // next to their base letters. A null title sorts as an empty one.
                    Collections.sort(card.getContactCardContacts(), new Comparator<Contact>() {
                        @Override
                        public int compare(Contact contact, Contact t1) {
                            String title1 = AppUtils.stripAccents(StringUtils.nvl(contact.getTitle(), ""));
                            String title2 = AppUtils.stripAccents(StringUtils.nvl(t1.getTitle(), ""));
                            int i = title1.compareTo(title2);
                            return i;
                        }
                    });
		    		// Each contact's type picks the icon and the intent. The label falls back to
		    		// the contact's value when the title is missing.
		    		for (Contact contact: card.getContactCardContacts()) {
			    		ContactType contactType = ContactType.valueOf(contact);
			    		String title = StringUtils.nevl(contact.getTitle(), contact.getValue());
	        			IntentButtonWidget button = new IntentButtonWidget(title, contactType.iconResourceId, ContactType.createContactIntent(contact));
						model.add(button);
		    		}
		    	}
			}
		}
		
		// garbage collection 
		List<Attribute> garbageAttributes = AppUtils.extractAttributes(AttributeType.GARBAGE_COLLECTION, item.getItemAttributes());
		if (EmptinessChecker.isNotEmpty(garbageAttributes)) {
        	model.add(new CaptionWidget(getString(R.string.detail_garbageCollection), null));
        	for (Attribute atr : garbageAttributes) {
        		String name = atr.getValue();
                String date = atr.getText();
                // Builds "<b>name</b> date" from the attribute's value and text.
                model.add(new TextWidget("<b>" + name + "</b> " + date));
			}
		}

        // dustbins
        List<Attribute> dustbinsAttrs = AppUtils.extractAttributes(AttributeType.DUSTBIN, item.getItemAttributes());
        if (EmptinessChecker.isNotEmpty(dustbinsAttrs)) {
            for (Attribute dustbinAttr : dustbinsAttrs) {
                // One caption per dustbin attribute, then its text, then one line for each dustbin
                // parsed from its value.
                model.add(new CaptionWidget(getString(R.string.detail_dustbins), null));
                String text = dustbinAttr.getText();
                if (StringUtils.isNotEmpty(text)) {
                    model.add(new TextWidget(text));
                }
                List<Dustbin> dustbins = Dustbin.fromString(dustbinAttr.getValue());
                for (Dustbin dustbin: dustbins) {
                    model.add(new TextWidget(" - " + getString(dustbin.labelId)));

                }
            }
        }

        // An empty text widget ends the list. The adapter is then notified once, after all the
        // adds.
        model.add(new TextWidget(""));
		adapter.notifyDataSetChanged();
	}

    /**
     * Returns the part after the last slash, e.g. "a/b.jpg" gives "b.jpg". A trailing slash gives
     * a fixed label, and an empty path or one with no slash gives "", which callers treat as no
     * attachment.
     */
    private String getAttachName(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash > -1) {
            if (lastSlash < path.length() - 1) {
                return path.substring(lastSlash + 1);
            } else {
                return "příloha";
            }
        } else {
            return "";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Toasts.showLongToast(this, intent.getAction());
    }

    /**
     * Omits the notif extra, so onCreate reads it as false.
     */
    public static Intent intent(final Context context, long guid, boolean useVisitedDate) {
    	Intent intent = Intents.intent(context, R.string.activity_item_detail);
    	intent.putExtra("guid", guid);
    	intent.putExtra("useVisitedDate", useVisitedDate);
    	return intent;
    }

    public static Intent intent(final Context context, long guid) {
        return intent(context, guid, false);
    }

    public static Intent intent(final Context context, long guid, boolean useVisitedDate, boolean notif) {
        Intent intent = Intents.intent(context, R.string.activity_item_detail);
        intent.putExtra("guid", guid);
        intent.putExtra("useVisitedDate", useVisitedDate);
        intent.putExtra("notif", notif);
        return intent;
    }

    /**
     * Does nothing when the URL resource is empty. The guid and parking id go as one parameter,
     * e.g. guid 12 and id 3 give g[12]=3. A CONFLICT answer is shown with the custom message, and
     * the outcome arrives in onActivityResult.
     */
    private void importParkingAvailability() {
        String url = getString(R.string.smartparking_url);
        if (StringUtils.isNotEmpty(url)) {
            if (NetworkUtils.isOffline(this)) {
                Toasts.showLongToast("Nepodařilo se načíst informace o parkovacích místech. Zkontrolujte připojení k Internetu a zkuste to znovu.");
                return;
            }
            Parameters params = new Parameters();
            params.add(new Parameter("g[" + itemGuid + "]", parkingId));
            ActionActivity.show(this, REQ_CODE_SMARTPARKING, url, params,
                    ActionResult.createHandler()
                            .replaceMessage("CONFLICT", "Nepodařilo se načíst obsazenost parkoviště.")
            );
        }
    }

    /**
     * The request needs the push user id, so it is sent only from the OneSignal ids callback, with
     * userId and the item guid as defectId.
     */
    private void importDefectComments() {
        String url = getString(R.string.defect_my_url);
        if (StringUtils.isNotEmpty(url)) {
            if (NetworkUtils.isOffline(this)) {
                Toasts.showLongToast("Nepodařilo se načíst informace o závadě. Zkontrolujte připojení k Internetu a zkuste to znovu.");
                return;
            }
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    Parameters params = new Parameters();
                    params.add(new Parameter("userId", userId));
                    params.add(new Parameter("defectId", itemGuid));
                    ActionActivity.show(ItemDetailActivity.this, REQ_CODE_DEFECT, url, params,
                            ActionResult.createHandler()
                                    .replaceMessage("CONFLICT", "Nepodařilo se načíst informace o závadě.")
                    );
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parking code is checked first. If the result is not a successful parking one, the
        // same result is checked against the defect code.
        ActionResult actionResult = ActionActivity.onActionResult(REQ_CODE_SMARTPARKING, requestCode, resultCode, data);
        if (actionResult != null && actionResult.is("SUCCESS")) {
            String volne = "?";
            String celkem = "?";
            // Reads the first PARKING_AVAILABILITY value and splits it on "/": "12/40" gives 12
            // free of 40. A value without a slash fails on the second index, so the whole value
            // fills both numbers. With no attribute, both show "?".
            List<Attribute> parking = DB.loadAttributes(itemGuid, AttributeType.PARKING_AVAILABILITY);
            if (parking.size() > 0) {
                try {
                    String[] ar = parking.get(0).getValue().split("/");
                    volne = ar[0];
                    celkem = ar[1];
                } catch (Exception ex) {
                    volne = parking.get(0).getValue();
                    celkem = volne;
                }
            }
            if (parkingTextWidget != null) {
                parkingTextWidget.setText("Volných parkovacích míst: " + volne + "\n" + "Celkem parkovacích míst: "+ celkem);
            }
            String time = CalendarUtils.format(new Date(), "HH:mm:ss");
            if (parkingDateTextWidget != null) {
                parkingDateTextWidget.setText("Čas poslední aktualizace: " + time);
            }
            // The stored availability rows for the item are removed once shown.
            DB.removeAllParking(itemGuid);
        } else {
            actionResult = ActionActivity.onActionResult(REQ_CODE_DEFECT, requestCode, resultCode, data);
            if (actionResult != null && actionResult.is("SUCCESS")) {
                // A successful defect fetch rebuilds the whole list from the database.
                loadData();
            }
        }
    }
}
