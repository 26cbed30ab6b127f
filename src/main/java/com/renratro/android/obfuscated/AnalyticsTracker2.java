/*
 * Turns UI happenings into analytics events. The many entry points only choose the UIEvent and
 * gather properties. All of them then meet in the seven-argument trackEvent, which builds a fresh
 * map and hands it, with the event's name, to EventLogger. Only trackScreenEvent and
 * trackClickEvent skip that path and log a copy of the caller's map as it is. Later keys win in
 * that map, so an element or screen argument replaces a caller property of the same name.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry points for UI analytics: screens shown, buttons and links pressed, dialogs and messages
 * shown, actions on files, cards and notifications. Each call becomes one event named after its
 * UIEvent and goes through EventLogger, like the events of AnalyticsTracker.
 *
 * The element, screen and action are put under fixed keys ("button", "link", "dialog",
 * "message", "screen", "action", ...), after any properties the caller gives, so the keys always
 * hold what the call names.
 */
public class AnalyticsTracker2
{
	/**
	 * The UI events a user can only cause with the app in the foreground. The application hands
	 * their names to EventLogger, which then reports them as foreground whatever the background
	 * flag says. Notification and download events are left out because they happen while the app
	 * is in the background too.
	 */
	public static final UIEvent[] trackedEvents = {
			UIEvent.AppLaunched,
			UIEvent.Navigation,
			UIEvent.ScreenShown,
			UIEvent.ButtonPressed,
			UIEvent.LinkClicked,
			UIEvent.DialogShown,
			UIEvent.MessageShown,
			UIEvent.ActionPerformed,
			UIEvent.SharedVia,
			UIEvent.CardShown,
			UIEvent.CardPressed,
			UIEvent.StoreIdVerificationSuccess,
			UIEvent.StoreIdVerificationFailure
	};

	/**
	 * Logs ScreenShown with only the screen; no view key is set.
	 */
	public static void trackScreen(@NonNull Context context, @NonNull UIEventScreen screen)
	{
		trackScreen(context, screen, null);
	}

	/**
	 * properties may be null. A "screen" key in them is replaced by the screen given.
	 */
	public static void trackScreen(@NonNull Context context, @NonNull UIEventScreen screen, @Nullable Map<String, String> properties)
	{
		trackEvent(context, null, UIEvent.ScreenShown, null, screen, properties, null);
	}

	/**
	 * For callers that build the whole map themselves, "screen" included.
	 */
	public static void trackScreenEvent(@NonNull Context context, @NonNull Map<String, String> properties)
	{
		// The map is copied, so the logger gets its own and the caller's map stays as it was.
		EventLogger.logEvent(context, UIEvent.ScreenShown.toString(), new HashMap<>(properties));
	}

	public static void trackClick(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen)
	{
		// For example, trackClick(context, v, s) logs ButtonPressed with "button" set to v's name
		// and "screen" set to s's name, or with no "screen" when s is null.
		trackEvent(context, view, UIEvent.ButtonPressed, null, screen, null, null);
	}

	public static void trackClick(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen, @Nullable Map<String, String> properties)
	{
		// Like the three-argument form, with the caller's properties added. A "button" key among
		// them is replaced by the view.
		trackEvent(context, view, UIEvent.ButtonPressed, null, screen, properties, null);
	}

	/**
	 * The source is the element the user came from, reported under "source"; for example the
	 * Explore tab for a people button on it.
	 */
	public static void trackClick(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen, @NonNull UIView source)
	{
		// The map holds only "source"; trackEvent adds "button" and "screen" to a copy of it.
		Map<String, String> properties = new HashMap<>(1);
		properties.put("source", source.toString());
		trackEvent(context, view, UIEvent.ButtonPressed, null, screen, properties, null);
	}

	/**
	 * For callers that build the whole map themselves, "button" and "screen" included.
	 */
	public static void trackClickEvent(@NonNull Context context, @NonNull Map<String, String> properties)
	{
		EventLogger.logEvent(context, UIEvent.ButtonPressed.toString(), new HashMap<>(properties));
	}

	public static void trackLinkClick(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen)
	{
		// The view goes under "link".
		trackEvent(context, view, UIEvent.LinkClicked, null, screen, null, null);
	}

	/**
	 * A screen left with the back key; the view names where the user is taken.
	 */
	public static void trackNavigation(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen)
	{
		// The view goes under "navigation".
		trackEvent(context, view, UIEvent.Navigation, null, screen, null, null);
	}

	/**
	 * An error or notice shown to the user, as a popup or inline text.
	 */
	public static void trackError(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen)
	{
		// The view goes under "message". Nothing besides it and the screen is sent.
		trackEvent(context, view, UIEvent.MessageShown, null, screen, null, null);
	}

	public static void trackError(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen, @Nullable Map<String, String> properties)
	{
		trackEvent(context, view, UIEvent.MessageShown, null, screen, properties, null);
	}

	/**
	 * A dialog or popup shown to the user, including the system permission prompt.
	 */
	public static void logViewShown(@NonNull Context context, @NonNull UIView view, @Nullable UIEventScreen screen, @Nullable Map<String, String> properties)
	{
		// The view goes under "dialog", replacing any "dialog" the caller put in properties.
		trackEvent(context, view, UIEvent.DialogShown, null, screen, properties, null);
	}

	/**
	 * The progress dialog of the backup button, opened or changed to another state. The state is
	 * the number the backup progress manager keeps (1 scanning, 2 backing up, 3 complete, 4 to 7
	 * the errors).
	 */
	public static void trackDialogState(@NonNull Context context, int dialogState)
	{
		// No view or screen is given, so the "dialog" set here is never replaced. The state is
		// sent as text, for example 2 as "2".
		Map<String, String> properties = new HashMap<>(2);
		properties.put("dialog", "BackupProgress");
		properties.put("state", String.valueOf(dialogState));
		trackEvent(context, null, UIEvent.DialogShown, null, null, properties, null);
	}

	public static void trackAction(@NonNull Context context, @NonNull UIEventAction action, @Nullable UIEventScreen screen, @Nullable Map<String, String> properties)
	{
		// The action goes under "action"; no view key is set.
		trackEvent(context, null, UIEvent.ActionPerformed, action, screen, properties, null);
	}

	/**
	 * An action on files; the counts and sizes of the photos and videos among them are added.
	 */
	public static void trackMediaAction(@NonNull Context context, @NonNull UIEventAction action, @Nullable UIEventScreen screen, @NonNull List<MediaFile> files, @Nullable Map<String, String> properties)
	{
		// The file statistics are put first, so a caller property with the same key replaces them.
		trackEvent(context, null, UIEvent.ActionPerformed, action, screen, properties, files);
	}

	/**
	 * Files shared from a screen to another app; the app's label goes under "sharedVia". The
	 * files may be null when only a link was shared.
	 */
	public static void trackShare(@NonNull Context context, @NonNull String appName, @Nullable List<MediaFile> files, @Nullable UIEventScreen screen)
	{
		// With null files no statistics are added; only "sharedVia" and the screen are sent.
		Map<String, String> properties = new HashMap<>(1);
		properties.put("sharedVia", appName);
		trackEvent(context, null, UIEvent.SharedVia, null, screen, properties, files);
	}

	/**
	 * Files the cloud download service could not save; the properties carry the HTTP status.
	 */
	public static void trackDownloadFailure(@NonNull Context context, @NonNull List<MediaFile> files, @Nullable Map<String, String> properties)
	{
		// Has no screen or view, so the event carries only the statistics and the caller's
		// properties.
		trackEvent(context, null, UIEvent.DownloadFail, null, null, properties, files);
	}

	/**
	 * A card in a list or on a screen, named by the caller: shown is true when it came into view
	 * and false when it was pressed.
	 */
	public static void trackEvent(@NonNull Context context, @NonNull String card, @Nullable UIEventScreen screen, @Nullable Map<String, String> properties, boolean shown)
	{
		// The caller's map is copied. "card" is put after it, so the name given here replaces any
		// "card" the map held.
		Map<String, String> cardProperties = new HashMap<>(4);
		if (properties != null)
		{
			cardProperties.putAll(properties);
		}
		cardProperties.put("card", card);
		// CardShown when shown is true, CardPressed when false. No view is given, so the card's
		// name stays under "card".
		trackEvent(context, null, shown ? UIEvent.CardShown : UIEvent.CardPressed, null, screen, cardProperties, null);
	}

	/**
	 * The store id a user entered to redeem an offer, and whether the offer service accepted it.
	 */
	public static void trackOfferRedeemResult(@NonNull Context context, @Nullable String storeId, boolean valid)
	{
		// A null store id sends the event without "storeId".
		Map<String, String> properties = new HashMap<>(1);
		if (storeId != null)
		{
			properties.put("storeId", storeId);
		}
		UIEvent event = valid ? UIEvent.StoreIdVerificationSuccess : UIEvent.StoreIdVerificationFailure;
		// valid picks the success event, otherwise the failure event; the screen is always
		// StoreIdVerificationScreen.
		trackEvent(context, null, event, null, UIEventScreen.StoreIdVerificationScreen, properties, null);
	}

	/**
	 * What happened to a Mixpanel message (Received, Displayed, Opened, Cleared), with the
	 * campaign it belongs to.
	 */
	public static void trackEvent(@NonNull Context context, @NonNull UIView view, @NonNull MixpanelNotification notification)
	{
		// The campaign fields come from notificationProperties; the view goes under
		// "notification".
		trackEvent(context, view, UIEvent.Notification, null, null, notificationProperties(notification), null);
	}

	/**
	 * A command run from a Mixpanel message. type and typeName come from the command URI and may
	 * be null; launchedFromApp tells a message shown inside the app from one in the tray.
	 */
	public static void trackEventWithType(@NonNull Context context, @NonNull UIView view, @NonNull MixpanelNotification notification,
										  @Nullable String type, @Nullable String typeName, boolean launchedFromApp)
	{
		// notificationProperties returns a new map, so adding to it changes nothing in the
		// notification.
		Map<String, String> properties = notificationProperties(notification);
		if (type != null)
		{
			properties.put("type", type);
		}
		if (typeName != null)
		{
			properties.put("typeName", typeName);
		}
		// Always present, as "true" or "false".
		properties.put("launchedFromApp", String.valueOf(launchedFromApp));
		trackEvent(context, view, UIEvent.Notification, null, null, properties, null);
	}

	/**
	 * What happened to a notification the app posts itself, named by the caller; a null name
	 * leaves it out.
	 */
	public static void trackEvent(@NonNull Context context, @NonNull UIView view, @Nullable String notificationName)
	{
		// The map stays empty when the name is null, so the event has only the view key.
		Map<String, String> properties = new HashMap<>(1);
		if (notificationName != null)
		{
			properties.put("notificationName", notificationName);
		}
		trackEvent(context, view, UIEvent.Notification, null, null, properties, null);
	}

	/**
	 * Logs one UI event. Every argument but the context and the event may be null. The map sent
	 * is a new one: file statistics first, then the caller's properties, then the view (under the
	 * key for the event, see viewKey), the action and the screen.
	 */
	public static void trackEvent(@NonNull Context context, @Nullable UIView view, @NonNull UIEvent event, @Nullable UIEventAction action,
								  @Nullable UIEventScreen screen, @Nullable Map<String, String> properties, @Nullable List<MediaFile> files)
	{
		// The order sets precedence: statistics, then caller properties, then view, action and
		// screen. Each later put replaces an earlier value under the same key. A null argument
		// leaves that key as the earlier steps set it.
		HashMap<String, String> eventProperties = new HashMap<>(16);
		if (files != null)
		{
			eventProperties.putAll(MediaFileTags.buildUploadStats(files));
		}
		if (properties != null)
		{
			eventProperties.putAll(properties);
		}
		if (view != null)
		{
			// The key depends on the event: a ButtonPressed view goes under "button", while a
			// ScreenShown or ActionPerformed view goes under "view".
			eventProperties.put(viewKey(event), view.toString());
		}
		if (action != null)
		{
			eventProperties.put("action", action.toString());
		}
		if (screen != null)
		{
			eventProperties.put("screen", screen.toString());
		}

		EventLogger.logEvent(context, event.toString(), eventProperties);
	}

	/**
	 * The key a view is reported under, which says what kind of element it is.
	 */
	@NonNull
	public static String viewKey(@NonNull UIEvent event)
	{
		// Events with no case of their own, such as ScreenShown, ActionPerformed or CardShown,
		// share the key "view".
		switch (event)
		{
			case ButtonPressed:
				return "button";
			case LinkClicked:
				return "link";
			case DialogShown:
				return "dialog";
			case MessageShown:
				return "message";
			case Navigation:
				return "navigation";
			case Notification:
				return "notification";
			default:
				return "view";
		}
	}

	/**
	 * Campaign fields of a Mixpanel message, leaving out those it does not have.
	 */
	@NonNull
	public static Map<String, String> notificationProperties(@NonNull MixpanelNotification notification)
	{
		// Builds a fresh mutable map on every call, which trackEventWithType adds to;
		// displaySource is sent by its toString.
		Map<String, String> properties = new HashMap<>(8);
		if (notification.campaignName != null)
		{
			properties.put("campaignName", notification.campaignName);
		}
		if (notification.category != null)
		{
			properties.put("category", notification.category);
		}
		if (notification.channel != null)
		{
			properties.put("channel", notification.channel);
		}
		if (notification.displaySource != null)
		{
			properties.put("displaySource", notification.displaySource.toString());
		}
		return properties;
	}
}
