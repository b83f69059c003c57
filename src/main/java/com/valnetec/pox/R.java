package com.valnetec.pox;

public final class R {

    public static final class attr {
        public static final int enableAudioFocus = 2130837512;
        public static final int looping = 2130837525;
        public static final int playerBackgroundColor = 2130837527;
        public static final int screenScaleType = 2130837534;

        private attr() {
        }
    }

    public static final class id {
        public static final int type_16_9 = 2131165364;
        public static final int type_4_3 = 2131165365;
        public static final int type_center_crop = 2131165366;
        public static final int type_default = 2131165367;
        public static final int type_match_parent = 2131165368;
        public static final int type_original = 2131165369;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492865;

        private string() {
        }
    }

    public static final class styleable {
        public static final int VideoView_enableAudioFocus = 0;
        public static final int VideoView_looping = 1;
        public static final int VideoView_playerBackgroundColor = 2;
        public static final int VideoView_screenScaleType = 3;
        public static final int[] VideoView = {2130837512, 2130837525, 2130837527, 2130837534};

        private styleable() {
        }
    }

    private R() {
    }
}
