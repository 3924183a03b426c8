package name.calnetec.darkhelper;

// The launcher entry: the app_icon box enables and disables this component.
public class LaunchActivity extends MainActivity {
}
