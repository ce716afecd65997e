package mx.draleren.player;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_channel_list = 0x7f0d001c;
        public static int activity_live = 0x7f0d001d;
        public static int activity_main = 0x7f0d001e;
        public static int activity_player = 0x7f0d001f;
        public static int item_category = 0x7f0d003c;
        public static int item_channel = 0x7f0d003d;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int edit_text_bg = 0x7f080086;
        public static int login_background = 0x7f0800eb;
        public static int login_card_bg = 0x7f0800ec;
        public static int login_coast = 0x7f0800ed;
        public static int roku_coast = 0x7f080136;
        public static int roku_field = 0x7f080137;
        public static int roku_icon = 0x7f080138;
        public static int roku_login_panel = 0x7f080139;
        public static int roku_logo = 0x7f08013a;
        public static int roku_screen_bg = 0x7f08013b;
        public static int roku_tile = 0x7f08013c;
        public static int draleren_logo = 0x7f080140;
    }

    public static final class id {

        private id() {
        }

        public static int categoryName = 0x7f0a005c;
        public static int channels = 0x7f0a0064;
        public static int error = 0x7f0a00a1;
        public static int login = 0x7f0a0112;
        public static int logo = 0x7f0a0113;
        public static int name = 0x7f0a0151;
        public static int password = 0x7f0a0179;
        public static int player = 0x7f0a0180;
        public static int progress = 0x7f0a0185;
        public static int status = 0x7f0a01c7;
        public static int title = 0x7f0a01ee;
        public static int username = 0x7f0a0205;
    }

    public static final class color {

        private color() {
        }

        public static int vivo_bg = 0x7f06030d;
        public static int vivo_black = 0x7f06030e;
        public static int vivo_card = 0x7f06030f;
        public static int vivo_muted = 0x7f060310;
        public static int vivo_white = 0x7f060311;
        public static int vivo_yellow = 0x7f060312;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_DRALEREN = 0x7f110299;
    }

    public static final class xml {

        private xml() {
        }

        public static int network_security_config = 0x7f130000;
    }
}
