package org.welnorel.gui;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131034112;
        public static final int even_line = 2131034114;
        public static final int gray = 2131034116;
        public static final int ic_launcher_background = 2131034115;
        public static final int white = 2131034113;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int edittext_padding_right = 2131099654;
        public static final int image_butt_for_edittext_margin = 2131099656;
        public static final int image_butt_for_edittext_margin_left = 2131099655;
        public static final int list_padding = 2131099653;
        public static final int progres_view_margin = 2131099650;
        public static final int progres_view_margin_vertical = 2131099651;
        public static final int text_padding = 2131099652;
    }

    public static final class drawable {
        public static final int background_splash = 2130837504;
        public static final int file = 2130837505;
        public static final int folder = 2130837506;
        public static final int ic_cancel = 2130837507;
        public static final int ic_check = 2130837508;
        public static final int ic_check_grey = 2130837509;
        public static final int ic_clear = 2130837510;
        public static final int ic_clear_normal = 2130837511;
        public static final int ic_clear_pressed = 2130837512;
        public static final int ic_close = 2130837513;
        public static final int ic_ffmpeg_icon = 2130837514;
        public static final int ic_home = 2130837515;
        public static final int ic_launcher = 2130837516;
        public static final int ic_launcher_foreground = 2130837517;
        public static final int ic_launcher_round = 2130837518;
        public static final int ic_notification_icon = 2130837519;
        public static final int ic_play = 2130837520;
        public static final int ic_plus = 2130837521;
        public static final int ic_star = 2130837522;
        public static final int icon = 2130837523;
        public static final int list_selector = 2130837524;
    }

    public static final class id {
        public static final int action_add_infile = 2131427366;
        public static final int action_add_outfile = 2131427367;
        public static final int action_add_path = 2131427365;
        public static final int action_close = 2131427359;
        public static final int action_detailed_info = 2131427437;
        public static final int action_export = 2131427434;
        public static final int action_favorites = 2131427364;
        public static final int action_favorites_add = 2131427429;
        public static final int action_help = 2131427436;
        public static final int action_home = 2131427362;
        public static final int action_import = 2131427435;
        public static final int action_new = 2131427361;
        public static final int action_recent = 2131427428;
        public static final int action_recent_size = 2131427432;
        public static final int action_run = 2131427363;
        public static final int action_select = 2131427360;
        public static final int action_use_custom_lib = 2131427433;
        public static final int action_use_en = 2131427430;
        public static final int action_use_su = 2131427431;
        public static final int btton_clear = 2131427330;
        public static final int customList = 2131427335;
        public static final int editTextNameLable = 2131427332;
        public static final int editText_add_fav_command = 2131427334;
        public static final int editText_add_fav_name = 2131427333;
        public static final int eta = 2131427353;
        public static final int fdButtonCancel = 2131427344;
        public static final int fdButtonCreate = 2131427345;
        public static final int fdEditTextFile = 2131427343;
        public static final int fdLinearLayoutCreate = 2131427341;
        public static final int fdLinearLayoutList = 2131427340;
        public static final int fdrowimage = 2131427347;
        public static final int fdrowtext = 2131427348;
        public static final int itemCheckBox = 2131427336;
        public static final int lastResult = 2131427331;
        public static final int path = 2131427346;
        public static final int path_to_file = 2131427349;
        public static final int percent = 2131427352;
        public static final int progressBar = 2131427351;
        public static final int progressBar2 = 2131427356;
        public static final int progressLable = 2131427355;
        public static final int progressMessage = 2131427350;
        public static final int progressPercent = 2131427357;
        public static final int progressSpeed = 2131427358;
        public static final int progressTime = 2131427354;
        public static final int relativeLayout01 = 2131427339;
        public static final int scrollView_sh_a = 2131427328;
        public static final int shellCommand = 2131427329;
        public static final int textViewCommand = 2131427338;
        public static final int textViewFilename = 2131427342;
        public static final int textViewName = 2131427337;
        public static final int menuInsertOptionsVCodec = 2131427379;
        public static final int menuInsertOptionsVCodecCopy = 2131427381;
        public static final int menuInsertOptionsVCodec264 = 2131427382;
        public static final int menuInsertOptionsVCodec265 = 2131427383;
        public static final int menuInsertOptionsVCodecVP9 = 2131427384;
        public static final int menuInsertOptionsVCodecVP8 = 2131427385;
        public static final int menuInsertOptionsVCodecXvid = 2131427386;
        public static final int menuInsertOptionsACodec = 2131427380;
        public static final int menuInsertOptionsACodecCopy = 2131427387;
        public static final int menuInsertOptionsACodecFlac = 2131427388;
        public static final int menuInsertOptionsACodecAac = 2131427389;
        public static final int menuInsertOptionsACodecVorbis = 2131427390;
        public static final int menuInsertOptionsACodecOpus = 2131427391;
        public static final int menuInsertOptionsACodecLame = 2131427392;
        public static final int menuInsertOptionsACodecPcm = 2131427393;
        public static final int menuInsertOptions264265ultrafast = 2131427394;
        public static final int menuInsertOptions264265superfast = 2131427395;
        public static final int menuInsertOptions264265veryfast = 2131427396;
        public static final int menuInsertOptions264265faster = 2131427397;
        public static final int menuInsertOptions264265fast = 2131427398;
        public static final int menuInsertOptions264265medium = 2131427399;
        public static final int menuInsertOptions264265slow = 2131427400;
        public static final int menuInsertOptions264265slower = 2131427401;
        public static final int menuInsertOptions264265veryslow = 2131427402;
        public static final int menuInsertOptions264265placebo = 2131427403;
        public static final int menuInsertOptionsVideoBitrate = 2131427404;
        public static final int menuInsertOptionsAudioBitrate = 2131427405;
        public static final int menuInsertOptionsAvoidFreeze = 2131427406;
        public static final int menuInsertOptionsSize = 2131427407;
        public static final int menuInsertOptionsFrameRate = 2131427408;
        public static final int menuInsertOptionsCopyMetadata = 2131427409;
        public static final int menuInsertOptionsRotateParametr = 2131427410;
        public static final int menuInsertOptionsRotateParametrRe = 2131427411;
        public static final int menuInsertOptionsAspect = 2131427412;
        public static final int menuInsertOptionsDuration = 2131427413;
        public static final int menuInsertOptionsSeek = 2131427414;
        public static final int menuInsertOptionsDisableVideos = 2131427415;
        public static final int menuInsertOptionsDisableAudio = 2131427416;
        public static final int menuInsertOptionsDisableSubtitles = 2131427417;
        public static final int menuInsertOptionsAudioSampleRate = 2131427418;
        public static final int menuInsertOptionsAudioChannels = 2131427419;
        public static final int menuInsertOptionsConstantRateFactor = 2131427420;
        public static final int menuInsertOptionsLossless = 2131427421;
        public static final int menuInsertOptionsMaxRate = 2131427422;
        public static final int menuInsertOptionsMinRate = 2131427423;
        public static final int menuInsertOptionsPass = 2131427424;
        public static final int menuInsertOptionsPassLogFile = 2131427425;
        public static final int menuInsertOptionsAllowExperimental = 2131427426;
        public static final int menuInsertOptionsMap = 2131427427;
        public static final int menuInsertOptionsGif = 2131427373;
        public static final int menuInsertOptionsBatch = 2131427374;
        public static final int menuInsertOptionsEncodeAudio = 2131427375;
        public static final int menuInsertOptionsWatermark = 2131427376;
        public static final int menuInsertOptionsTestVideo = 2131427377;
        public static final int menuInsertOptionsAudioViz = 2131427378;
        public static final int menuInsertOptionsConcatVideos = 2131427369;
        public static final int menuInsertOptionsRotate = 2131427370;
        public static final int menuInsertOptionsRotateRe = 2131427371;
        public static final int menuInsertOptionsEncodeVideos = 2131427368;
        public static final int menuInsertOptions2Passes = 2131427372;
    }

    public static final class integer {
        public static final int value_num_of_last_shell_comm = 2131165184;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int custom_fav_add_new_item = 2130903041;
        public static final int custom_list = 2130903042;
        public static final int custom_list_fav_row = 2130903043;
        public static final int custom_list_recent_row = 2130903044;
        public static final int file_dialog_main = 2130903045;
        public static final int file_dialog_row = 2130903046;
        public static final int install_custom_lib_dialog = 2130903047;
        public static final int progress_bar = 2130903048;
        public static final int progress_bar_simple = 2130903049;
    }

    public static final class menu {
        public static final int menu_fileexplorer = 2131361792;
        public static final int menu_shell = 2131361793;
    }

    public static final class raw {
        public static final int beep = 2130968576;
        public static final int ffmpeg_arm = 2130968577;
        public static final int ffmpeg_x86 = 2130968578;
    }

    public static final class string {
        public static final int action_detailed_info = 2131230720;
        public static final int action_do_not_use_custom_lib = 2131230773;
        public static final int action_do_not_use_su = 2131230771;
        public static final int action_export = 2131230775;
        public static final int action_import = 2131230776;
        public static final int action_recent_size = 2131230774;
        public static final int action_use_custom_lib = 2131230772;
        public static final int action_use_en = 2131230769;
        public static final int action_use_su = 2131230770;
        public static final int app_cur_ver_ffmpeg = 2131230863;
        public static final int app_name = 2131230721;
        public static final int browse_button = 2131230735;
        public static final int cancel = 2131230857;
        public static final int cant_read_folder = 2131230853;
        public static final int clear = 2131230722;
        public static final int comm_clr = 2131230767;
        public static final int comm_del = 2131230766;
        public static final int create = 2131230858;
        public static final int download_url_ffmpeg = 2131230862;
        public static final int emailme = 2131230777;
        public static final int err = 2131230860;
        public static final int error = 2131230727;
        public static final int exported = 2131230850;
        public static final int fav_comm_title = 2131230765;
        public static final int favorites_add_comm = 2131230752;
        public static final int favorites_add_name = 2131230751;
        public static final int file_name = 2131230856;
        public static final int getting_version = 2131230728;
        public static final int home_dir = 2131230861;
        public static final int imported = 2131230851;
        public static final int insrall_files = 2131230729;
        public static final int installing = 2131230730;
        public static final int location = 2131230852;
        public static final int menu_encoding_settings = 2131230780;
        public static final int menu_insert_options_264_265_fast = 2131230830;
        public static final int menu_insert_options_264_265_faster = 2131230829;
        public static final int menu_insert_options_264_265_medium = 2131230831;
        public static final int menu_insert_options_264_265_placebo = 2131230835;
        public static final int menu_insert_options_264_265_presets = 2131230806;
        public static final int menu_insert_options_264_265_slow = 2131230832;
        public static final int menu_insert_options_264_265_slower = 2131230833;
        public static final int menu_insert_options_264_265_superfast = 2131230827;
        public static final int menu_insert_options_264_265_ultrafast = 2131230826;
        public static final int menu_insert_options_264_265_veryfast = 2131230828;
        public static final int menu_insert_options_264_265_veryslow = 2131230834;
        public static final int menu_insert_options_2_passes = 2131230814;
        public static final int menu_insert_options_acodec = 2131230785;
        public static final int menu_insert_options_acodec_name = 2131230804;
        public static final int menu_insert_options_allow_experimental = 2131230802;
        public static final int menu_insert_options_aspect = 2131230782;
        public static final int menu_insert_options_audio_bitrate = 2131230788;
        public static final int menu_insert_options_audio_channels = 2131230794;
        public static final int menu_insert_options_audio_sample_rate = 2131230793;
        public static final int menu_insert_options_audio_viz = 2131230825;
        public static final int menu_insert_options_avoid_freeze = 2131230848;
        public static final int menu_insert_options_batch = 2131230816;
        public static final int menu_insert_options_codec_aac = 2131230843;
        public static final int menu_insert_options_codec_copy = 2131230836;
        public static final int menu_insert_options_codec_flac = 2131230842;
        public static final int menu_insert_options_codec_libmp3lame = 2131230846;
        public static final int menu_insert_options_codec_libopus = 2131230845;
        public static final int menu_insert_options_codec_libvorbis = 2131230844;
        public static final int menu_insert_options_codec_libvpx = 2131230840;
        public static final int menu_insert_options_codec_libvpx_vp9 = 2131230839;
        public static final int menu_insert_options_codec_libx264 = 2131230837;
        public static final int menu_insert_options_codec_libx265 = 2131230838;
        public static final int menu_insert_options_codec_libxvid = 2131230841;
        public static final int menu_insert_options_codec_pcm_s16le = 2131230847;
        public static final int menu_insert_options_concat = 2131230811;
        public static final int menu_insert_options_constant_rate_factor = 2131230795;
        public static final int menu_insert_options_copy_metadata = 2131230807;
        public static final int menu_insert_options_disable_audios = 2131230790;
        public static final int menu_insert_options_disable_subtitles = 2131230791;
        public static final int menu_insert_options_disable_videos = 2131230789;
        public static final int menu_insert_options_duration = 2131230783;
        public static final int menu_insert_options_enc = 2131230810;
        public static final int menu_insert_options_enc_audio = 2131230817;
        public static final int menu_insert_options_frame_rate = 2131230792;
        public static final int menu_insert_options_gif = 2131230815;
        public static final int menu_insert_options_lossless = 2131230796;
        public static final int menu_insert_options_map = 2131230803;
        public static final int menu_insert_options_max_rate = 2131230797;
        public static final int menu_insert_options_min_rate = 2131230798;
        public static final int menu_insert_options_pass = 2131230800;
        public static final int menu_insert_options_pass_log_file = 2131230801;
        public static final int menu_insert_options_rotate = 2131230812;
        public static final int menu_insert_options_rotate_parametr = 2131230808;
        public static final int menu_insert_options_rotate_parametr_re = 2131230809;
        public static final int menu_insert_options_rotate_re = 2131230813;
        public static final int menu_insert_options_seek = 2131230784;
        public static final int menu_insert_options_size = 2131230799;
        public static final int menu_insert_options_templates = 2131230781;
        public static final int menu_insert_options_test_video = 2131230824;
        public static final int menu_insert_options_vcodec = 2131230786;
        public static final int menu_insert_options_vcodec_name = 2131230805;
        public static final int menu_insert_options_video_bitrate = 2131230787;
        public static final int menu_insert_options_watermark = 2131230818;
        public static final int menu_insert_options_watermark_bl = 2131230822;
        public static final int menu_insert_options_watermark_br = 2131230821;
        public static final int menu_insert_options_watermark_c = 2131230823;
        public static final int menu_insert_options_watermark_tl = 2131230819;
        public static final int menu_insert_options_watermark_tr = 2131230820;
        public static final int negative_button = 2131230732;
        public static final int neutral_button = 2131230733;
        public static final int nnew = 2131230854;
        public static final int no_data = 2131230859;
        public static final int no_favorite = 2131230738;
        public static final int no_recents = 2131230739;
        public static final int note_concat = 2131230779;
        public static final int note_rotate = 2131230778;
        public static final int notify_msg = 2131230724;
        public static final int notify_msg_enc = 2131230725;
        public static final int open_button = 2131230734;
        public static final int path = 2131230753;
        public static final int permission_write_denined = 2131230736;
        public static final int positive_button = 2131230737;
        public static final int pref_add_file = 2131230740;
        public static final int pref_add_path = 2131230741;
        public static final int pref_add_path_to_infile = 2131230742;
        public static final int pref_add_path_to_outfile = 2131230743;
        public static final int pref_export = 2131230750;
        public static final int pref_favorites = 2131230747;
        public static final int pref_favorites_add = 2131230748;
        public static final int pref_help = 2131230744;
        public static final int pref_recent = 2131230746;
        public static final int pref_run = 2131230745;
        public static final int pref_settings = 2131230749;
        public static final int progress_runnig = 2131230754;
        public static final int progress_stopping = 2131230755;
        public static final int recent_clear_confirm_msg = 2131230764;
        public static final int recent_clear_confirm_title = 2131230763;
        public static final int recent_size_current_value = 2131230762;
        public static final int recent_size_msg = 2131230761;
        public static final int recent_size_title = 2131230760;
        public static final int recommendations = 2131230758;
        public static final int result = 2131230756;
        public static final int running_time = 2131230757;
        public static final int saved_comm_title = 2131230759;
        public static final int select = 2131230855;
        public static final int shell_command_hint = 2131230723;
        public static final int three_dots = 2131230849;
        public static final int time_error_format = 2131230768;
        public static final int title_install = 2131230731;
        public static final int toast_service_stopped = 2131230726;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
        public static final int SplashTheme = 2131296257;
    }
}
