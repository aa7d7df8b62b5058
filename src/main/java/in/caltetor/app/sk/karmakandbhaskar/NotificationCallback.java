package in.caltetor.app.sk.karmakandbhaskar;

/**
 * The activity a notification tap opens: Notification points at this name in the app's package.
 */
public class NotificationCallback extends in.caltetor.yajan.android.NotificationCallback {
}
