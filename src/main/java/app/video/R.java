package app.video;

public final class R {

    public static final class AnimIds {
        public static int value0 = 2131034144;
        public static int value1 = 2131034180;
        public static int value2 = 2131034204;
        public static int value3 = 2131034205;
        public static int value4 = 2131034206;
        public static int value5 = 2131034219;
        public static int value6 = 2131034220;
        public static int value7 = 2131034223;
    }

    public static final class DrawableIds {
        public static int value0 = 2131165306;
        public static int value1 = 2131165308;
    }

    public static final class LayoutIds {
        public static int value0 = 2131492864;
        public static int value1 = 2131492865;
    }

    public static final class StringIds {
        public static int value0 = 2131623967;
    }

    public static final class ColorIds {
        public static int value0 = 2131689635;
        public static int value1 = 2131689636;
        public static int value2 = 2131689772;
    }

    public static final class StyleIds {
        public static int value0 = 2131820544;
        public static int value1 = 2131820546;
        public static int value2 = 2131820551;
    }
}
