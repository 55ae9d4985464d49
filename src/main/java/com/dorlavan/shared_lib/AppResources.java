package com.dorlavan.shared_lib;

/**
 * The shared library's resource ids, gathered by type.
 */
public final class AppResources {
    public static final class AttrRes {
        public static final int colorAccent = R.attr.colorAccent;
    }

    public static final class DrawableRes {
        public static final int bg_edit_text = R.drawable.bg_edit_text;
        public static final int bg_oval = R.drawable.bg_oval;
        public static final int ic_checked = R.drawable.ic_checked;
    }

    public static final class IdRes {
        public static final int sign_out_button = R.id.sign_out_button;
        public static final int text_descr = R.id.text_descr;
    }

    public static final class LayoutRes {
        public static final int act_preferences = R.layout.act_preferences;
        public static final int act_sync_descr = R.layout.act_sync_descr;
    }

    public static final class StringRes {
        public static final int error_you_deny_access = R.string.error_you_deny_access;
        public static final int menu_settings = R.string.menu_settings;
        public static final int pref_theme_dark = R.string.pref_theme_dark;
        public static final int pref_theme_light = R.string.pref_theme_light;
        public static final int select_color = R.string.select_color;
        public static final int sign_out = R.string.sign_out;
        public static final int sync = R.string.sync;
    }

    public static final class StyleRes {
        public static final int AppTheme_Light_WithoutBar_Blue = R.style.AppTheme_Light_WithoutBar_Blue;
        public static final int AppTheme_Light_WithoutBar_Cyan = R.style.AppTheme_Light_WithoutBar_Cyan;
        public static final int AppTheme_Light_WithoutBar_Green = R.style.AppTheme_Light_WithoutBar_Green;
        public static final int AppTheme_Light_WithoutBar_Grey = R.style.AppTheme_Light_WithoutBar_Grey;
        public static final int AppTheme_Light_WithoutBar_Purple = R.style.AppTheme_Light_WithoutBar_Purple;
        public static final int AppTheme_Light_WithoutBar_Red = R.style.AppTheme_Light_WithoutBar_Red;
        public static final int AppTheme_WithoutBar_Blue = R.style.AppTheme_WithoutBar_Blue;
        public static final int AppTheme_WithoutBar_Cyan = R.style.AppTheme_WithoutBar_Cyan;
        public static final int AppTheme_WithoutBar_Green = R.style.AppTheme_WithoutBar_Green;
        public static final int AppTheme_WithoutBar_Grey = R.style.AppTheme_WithoutBar_Grey;
        public static final int AppTheme_WithoutBar_Purple = R.style.AppTheme_WithoutBar_Purple;
        public static final int AppTheme_WithoutBar_Red = R.style.AppTheme_WithoutBar_Red;
        public static final int ThemeAppBar_Black = R.style.ThemeAppBar_Black;
        public static final int ThemeAppBar_Blue = R.style.ThemeAppBar_Blue;
        public static final int ThemeAppBar_Brown = R.style.ThemeAppBar_Brown;
        public static final int ThemeAppBar_Cyan = R.style.ThemeAppBar_Cyan;
        public static final int ThemeAppBar_Green = R.style.ThemeAppBar_Green;
        public static final int ThemeAppBar_Grey = R.style.ThemeAppBar_Grey;
        public static final int ThemeAppBar_Light_Black = R.style.ThemeAppBar_Light_Black;
        public static final int ThemeAppBar_Light_Blue = R.style.ThemeAppBar_Light_Blue;
        public static final int ThemeAppBar_Light_Brown = R.style.ThemeAppBar_Light_Brown;
        public static final int ThemeAppBar_Light_Cyan = R.style.ThemeAppBar_Light_Cyan;
        public static final int ThemeAppBar_Light_Green = R.style.ThemeAppBar_Light_Green;
        public static final int ThemeAppBar_Light_Grey = R.style.ThemeAppBar_Light_Grey;
        public static final int ThemeAppBar_Light_Magenta = R.style.ThemeAppBar_Light_Magenta;
        public static final int ThemeAppBar_Light_Orange = R.style.ThemeAppBar_Light_Orange;
        public static final int ThemeAppBar_Light_Pink = R.style.ThemeAppBar_Light_Pink;
        public static final int ThemeAppBar_Light_Purple = R.style.ThemeAppBar_Light_Purple;
        public static final int ThemeAppBar_Light_Purple_blue = R.style.ThemeAppBar_Light_Purple_blue;
        public static final int ThemeAppBar_Light_Red = R.style.ThemeAppBar_Light_Red;
        public static final int ThemeAppBar_Purple = R.style.ThemeAppBar_Purple;
        public static final int ThemeAppBar_Purple_blue = R.style.ThemeAppBar_Purple_blue;
        public static final int ThemeAppBar_Red = R.style.ThemeAppBar_Red;
    }

    public static final class StyleableRes {
        public static final int[] TextEditMicLayoutAttrs = R.styleable.TextEditMicLayoutAttrs;
        public static final int TextEditMicLayoutAttrs_mic_enable = R.styleable.TextEditMicLayoutAttrs_mic_enable;
        public static final int[] ThemeAttrs = R.styleable.ThemeAttrs;
        public static final int ThemeAttrs_themeType = R.styleable.ThemeAttrs_themeType;
    }
}
