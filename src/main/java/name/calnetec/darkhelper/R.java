package name.calnetec.darkhelper;

public final class R {
    public static final class color {
        public static final int accent = 0x7f010000;
        public static final int accentBackground = 0x7f010001;
        public static final int background = 0x7f010002;
        public static final int ic_launcher_background = 0x7f010003;
        public static final int primary_color = 0x7f010004;
        public static final int secondary_color = 0x7f010005;
        public static final int secondary_color_disabled = 0x7f010006;
        public static final int secondary_color_pressed = 0x7f010007;
        public static final int select_secondary_color = 0x7f010008;
        public static final int select_secondary_hint_color = 0x7f010009;
    }

    public static final class dimen {
        public static final int button_size = 0x7f020000;
        public static final int header_size = 0x7f020001;
        public static final int icon_size = 0x7f020002;
        public static final int main_header_size = 0x7f020003;
        public static final int path_right_padding = 0x7f020004;
        public static final int path_size = 0x7f020005;
    }

    public static final class drawable {
        public static final int delay = 0x7f030000;
        public static final int delay_scaled = 0x7f030001;
        public static final int moon = 0x7f030002;
        public static final int moon_scaled = 0x7f030003;
        public static final int selectimage = 0x7f030004;
        public static final int sun = 0x7f030005;
        public static final int sun_scaled = 0x7f030006;
    }

    public static final class id {
        public static final int app_icon = 0x7f040000;
        public static final int apply_now = 0x7f040001;
        public static final int desktop_dark = 0x7f040002;
        public static final int desktop_light = 0x7f040003;
        public static final int force_desktop_wallpaper = 0x7f040004;
        public static final int force_gboard_theme = 0x7f040005;
        public static final int force_lockscreen_wallpaper = 0x7f040006;
        public static final int force_widget_theme = 0x7f040007;
        public static final int gboard_current = 0x7f040008;
        public static final int gboard_dark = 0x7f040009;
        public static final int gboard_light = 0x7f04000a;
        public static final int lockscreen_dark = 0x7f04000b;
        public static final int lockscreen_light = 0x7f04000c;
        public static final int scroll_view = 0x7f04000d;
        public static final int select_desktop_dark = 0x7f04000e;
        public static final int select_desktop_light = 0x7f04000f;
        public static final int select_lockscreen_dark = 0x7f040010;
        public static final int select_lockscreen_light = 0x7f040011;
        public static final int wall_set_as_dark = 0x7f040012;
        public static final int wall_set_as_light = 0x7f040013;
        public static final int wallpapers_delay = 0x7f040014;
        public static final int widget_current = 0x7f040015;
        public static final int widget_dark = 0x7f040016;
        public static final int widget_light = 0x7f040017;
        public static final int widget_set_as_dark = 0x7f040018;
        public static final int widget_set_as_light = 0x7f040019;
    }

    public static final class layout {
        public static final int activity_main = 0x7f050000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f060000;
        public static final int ic_launcher_foreground = 0x7f060001;
    }

    public static final class string {
        public static final int app_icon = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int apply_now = 0x7f070002;
        public static final int current_theme = 0x7f070003;
        public static final int dark = 0x7f070004;
        public static final int desktop_wallpaper = 0x7f070005;
        public static final int enter_delay = 0x7f070006;
        public static final int enter_theme = 0x7f070007;
        public static final int gboard_theme = 0x7f070008;
        public static final int light = 0x7f070009;
        public static final int load_theme = 0x7f07000a;
        public static final int lockscreen_wallpaper = 0x7f07000b;
        public static final int no_current_gboard = 0x7f07000c;
        public static final int no_current_widget = 0x7f07000d;
        public static final int set_as_dark = 0x7f07000e;
        public static final int set_as_light = 0x7f07000f;
        public static final int tap_to_select = 0x7f070010;
        public static final int wallpapers_delay_desc = 0x7f070011;
        public static final int wallpapers_delay_title = 0x7f070012;
        public static final int widget_theme = 0x7f070013;
    }

    public static final class style {
        public static final int AppTheme = 0x7f080000;
        public static final int CurrentButton = 0x7f080001;
        public static final int MainHeader = 0x7f080002;
        public static final int PathText = 0x7f080003;
        public static final int PickButton = 0x7f080004;
        public static final int SectionCheckbox = 0x7f080005;
        public static final int SectionHeader = 0x7f080006;
        public static final int SectionText = 0x7f080007;
        public static final int TextStyle = 0x7f080008;
        public static final int ThemeText = 0x7f080009;
        public static final int ThemeTextNoIcon = 0x7f08000a;
    }

}
