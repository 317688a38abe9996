package game.taptap.swgame.specialwarfare;

public final class R {
	protected R() {}

	public final static class drawable {
		protected drawable() {}
		public final static int app_banner=0x7F020000;
		/** drawable resource. This icon is used as the application icon.
		 */
		public final static int app_icon=0x7F020001;
	}
  
	public final static class integer {
        protected integer() {}
        public static final int google_play_services_version=0x7F030000;
    }
  
	public final static class string {
        protected string() {}
        /** General error message
         */
        public final static int common_google_play_services_unknown_issue=0x7F040001;
        /** Content description string for the unity view.
         */
        public final static int game_view_content_description=0x7F040002;
        /** The game&#39;s application name
         */
        public final static int app_name=0x7F040000;
        public final static int s1=0x7F040003;
        public final static int s2=0x7F040004;
        public final static int s3=0x7F040005;
        public final static int s4=0x7F040006;
        public final static int s5=0x7F040007;
        public final static int s6=0x7F040008;
        public final static int s7=0x7F040009;
    }

	public final static class styleable {
        protected styleable() {}
        public static final int[] AdsAttrs= {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }

	public final static class style {
        protected style() {}
        public final static int BaseUnityTheme=0x7F050000;
        public final static int Theme_IAPTheme=0x7F050001;
        public final static int UnityThemeSelector=0x7F050002;
        public final static int UnityThemeSelector_Translucent=0x7F050003;
    }

	public final static class attr {
        protected attr() {}
        public final static int adSize=0x7F010000;
        public final static int adSizes=0x7F010001;
        public final static int adUnitId=0x7F010002;
    }

}
