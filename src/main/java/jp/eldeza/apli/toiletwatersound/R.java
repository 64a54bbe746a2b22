package jp.eldeza.apli.toiletwatersound;

public final class R {

    
    private R() {}
    
	public static final class color {
		private color() {}

		public static int black = 0x7f050021;
		public static int white = 0x7f050301;
	}

	public static final class drawable {
		private drawable() {}

		public static int ic_launcher_background = 0x7f07008b;
		public static int ic_launcher_foreground = 0x7f07008c;
	}

	public static final class id {
		private id() {}

		public static int webview = 0x7f0801e5;
	}

	public static final class layout {
		private layout() {}

		public static int activity_main = 0x7f0b001c;
		public static int content_main = 0x7f0b001d;
		public static int main = 0x7f0b0033;
	}

	public static final class mipmap {
		private mipmap() {}

		public static int ic_launcher = 0x7f0d0000;
		public static int ic_launcher_foreground = 0x7f0d0001;
		public static int ic_launcher_round = 0x7f0d0002;
	}
	public static final class raw {
		private raw() {}

		public static int sound = 0x7f0f0000;
		public static int sound1 = 0x7f0f0001;
		public static int sound2 = 0x7f0f0002;
	}

	public static final class string {
		private string() {}

		public static int app_name = 0x7f10001c;
	}

	public static final class style {
		private style() {}

		public static int Base_Theme_ToiletWaterSound = 0x7f110078;
		public static int Theme_ToiletWaterSound = 0x7f110272;
	}

	public static final class xml {
		private xml() {}

		public static int backup_rules = 0x7f130000;
		public static int data_extraction_rules = 0x7f130001;
	}
}
