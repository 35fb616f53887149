package com.fenreren.soulsaver2k_premium;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int kakao_bg=0x7f020001;
        public static final int kakao_btn_close=0x7f020002;
        public static final int kakao_btn_close_n=0x7f020003;
        public static final int kakao_btn_close_p=0x7f020004;
        public static final int kakao_btn_recommend=0x7f020005;
        public static final int kakao_btn_recommend_n=0x7f020006;
        public static final int kakao_btn_recommend_p=0x7f020007;
        public static final int kakao_msg=0x7f020008;
        public static final int kakao_top=0x7f020009;
    }
    public static final class id {
        public static final int edit_text=0x7f050003;
        public static final int kakaoClose=0x7f050000;
        public static final int kakaoRecommend=0x7f050001;
        public static final int string_from_jni=0x7f050002;
    }
    public static final class layout {
        public static final int kakaolink=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int network_3g=0x7f040003;
        public static final int network_airplane=0x7f040005;
        public static final int network_offline=0x7f040004;
        public static final int push_ticker=0x7f040002;
    }
}
