package com.oppo.liveweather.newthundershower;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cloud1=0x7f020000;
        public static final int cloud10=0x7f020001;
        public static final int cloud11=0x7f020002;
        public static final int cloud2=0x7f020003;
        public static final int cloud3=0x7f020004;
        public static final int cloud4=0x7f020005;
        public static final int cloud5=0x7f020006;
        public static final int cloud6=0x7f020007;
        public static final int cloud7=0x7f020008;
        public static final int cloud8=0x7f020009;
        public static final int cloud9=0x7f02000a;
        public static final int drops_icon1=0x7f02000b;
        public static final int flash_a=0x7f02000c;
        public static final int flash_b=0x7f02000d;
        public static final int flash_bg=0x7f02000e;
        public static final int flash_c=0x7f02000f;
        public static final int flash_d=0x7f020010;
        public static final int flash_e=0x7f020011;
        public static final int flash_f=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int paper_boat=0x7f020014;
        public static final int preview_liveweather_thundershower=0x7f020015;
        public static final int raindrop_0=0x7f020016;
        public static final int raindrop_1=0x7f020017;
        public static final int small_icon_rain=0x7f020018;
        public static final int sprays_icon1=0x7f020019;
        public static final int sprays_icon2=0x7f02001a;
        public static final int sprays_icon3=0x7f02001b;
        public static final int ts_screen_drop1=0x7f02001c;
        public static final int ts_screen_drop2=0x7f02001d;
        public static final int ts_screen_drop3=0x7f02001e;
        public static final int wave_1=0x7f02001f;
        public static final int wave_2=0x7f020020;
    }
    public static final class layout {
        public static final int thundershowerlayout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int author=0x7f060002;
        public static final int liveweather_thundershower=0x7f060001;
        public static final int package_name=0x7f060003;
        public static final int version=0x7f060004;
    }
    public static final class xml {
        public static final int weatherthundershower=0x7f040000;
    }
    public static final class raw {
        public static final int thundertone=0x7f050000;
    }
}
