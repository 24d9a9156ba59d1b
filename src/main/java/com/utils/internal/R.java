package com.utils.internal;

public final class R {
    public static final class color {
        public static final int Green = 2131034112;
    }

    public static final class dimen {
        public static final int gdpr_big_padding = 2131099770;
        public static final int gdpr_small_padding = 2131099771;

        public static final int gdpr_text_size_big = 2131099772;

        public static final int gdpr_text_size_huge = 2131099773;

        public static final int gdpr_text_size_normal = 2131099774;

        public static final int gdpr_text_size_small = 2131099775;

    }

    public static final class drawable {

        public static final int gdpr_btn_borderless_material = 2131165281;

        public static final int gdpr_btn_colored_material = 2131165282;
    }

    public static final class id {
        public static final int btAgree = 2131230754;
        public static final int btAgreeNonPersonalised = 2131230755;
        public static final int btBack = 2131230756;
        public static final int btDisagree = 2131230757;
        public static final int btNoConsentAtAll = 2131230758;
        public static final int cbAge = 2131230760;
        public static final int header = 2131230794;
        public static final int llPage0 = 2131230810;
        public static final int llPage1 = 2131230811;
        public static final int llPage2 = 2131230812;
        public static final int llPages = 2131230813;

        public static final int tvNonPersonalisedInfo1 = 2131230884;
        public static final int tvQuestion = 2131230885;
        public static final int tvServiceInfo1 = 2131230886;
        public static final int tvServiceInfo2 = 2131230887;
        public static final int tvServiceInfo3 = 2131230888;
        public static final int tvText1 = 2131230889;
        public static final int tvText2 = 2131230890;
        public static final int tvText3 = 2131230891;
    }

    public static final class layout {
        public static final int gdpr_dialog_bottom = 2131361833;
        public static final int gdpr_dialogus = 2131361834;
    }

    public static final class string {
        public static final int gdpr_age_not_confirmed = 2131492900;
        public static final int gdpr_buy_app = 2131492901;
        public static final int gdpr_cheap = 2131492902;
        public static final int gdpr_check_country_by_ip = 2131492903;
        public static final int gdpr_dialog_agree = 2131492904;
        public static final int gdpr_dialog_back = 2131492905;
        public static final int gdpr_dialog_close = 2131492906;
        public static final int gdpr_dialog_confirm_age = 2131492907;
        public static final int gdpr_dialog_disagree_buy_app = 2131492908;
        public static final int gdpr_dialog_disagree_info = 2131492909;
        public static final int gdpr_dialog_disagree_no_ads = 2131492910;
        public static final int gdpr_dialog_disagree_no_thanks = 2131492911;
        public static final int gdpr_dialog_question = 2131492912;
        public static final int gdpr_dialog_question_ads_info = 2131492913;
        public static final int gdpr_dialog_text1_part1 = 2131492914;
        public static final int gdpr_dialog_text1_part2 = 2131492915;
        public static final int gdpr_dialog_text2_plural = 2131492916;
        public static final int gdpr_dialog_text2_singular = 2131492917;
        public static final int gdpr_dialog_text3 = 2131492918;

        public static final int gdpr_dialog_text_explicit_non_personalised_info1 = 2131492919;
        public static final int gdpr_dialog_text_info1 = 2131492920;
        public static final int gdpr_dialog_text_info3 = 2131492921;
        public static final int gdpr_dialog_text_info3_privacy_policy_part = 2131492922;

        public static final int gdpr_dialog_title = 2131492923;
        public static final int gdpr_free = 2131492924;
        public static final int gdpr_googles_check_is_eaa_request_url = 2131492925;
        public static final int gdpr_googles_check_json_field_companies = 2131492926;
        public static final int gdpr_googles_check_json_field_company_name = 2131492927;
        public static final int gdpr_googles_check_json_field_is_request_in_eea_or_unknown = 2131492928;
        public static final int gdpr_googles_check_json_field_policy_url = 2131492929;
        public static final int gdpr_last_list_seperator = 2131492930;
        public static final int gdpr_list_seperator = 2131492931;
        public static final int gdpr_preference = 2131492932;
        public static final int gdpr_preference_app_version = 2131492933;
        public static final int gdpr_preference_date = 2131492934;
        public static final int gdpr_preference_file = 2131492935;
        public static final int gdpr_preference_is_in_eea_or_unknown = 2131492936;
        public static final int gdpr_show_me_partners = 2131492937;
        public static final int gdpr_type_ads = 2131492938;
        public static final int gdpr_type_analytics = 2131492939;
        public static final int gdpr_type_authorization = 2131492940;
        public static final int gdpr_type_cloud_database = 2131492941;
        public static final int gdpr_type_crash = 2131492942;

        public static final int gdpr_type_notifications = 2131492943;
        public static final int gdpr_withdraw_consent = 2131492944;

    }

    public static final class style {

        public static final int GDPR = 2131558570;

        public static final int GDPR_Button = 2131558571;

        public static final int GDPR_Button_BorderLess = 2131558572;

        public static final int GDPR_Button_Colored = 2131558573;

        public static final int gdpr_button_borderless_text = 2131558796;

        public static final int gdpr_button_colored_text = 2131558797;

    }

}
