package com.fensalia.quizlib;

public final class R {
    public static final class anim {
        public static final int alpha=0x7f040000;
    }
    public static final class drawable {
        public static final int android=0x7f020000;
        public static final int answerplate=0x7f020001;
        public static final int bottombackground=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button_small=0x7f020004;
        public static final int helpribbon=0x7f020005;
        public static final int hint_button=0x7f020006;
        public static final int hint_button_on=0x7f020007;
        public static final int hints_dialog_buttons_selector=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int menu_button_selector=0x7f02000b;
        public static final int menubackground=0x7f02000c;
        public static final int menubackground1=0x7f02000d;
        public static final int menubutton1=0x7f02000e;
        public static final int menubutton_off=0x7f02000f;
        public static final int menubutton_on=0x7f020010;
        public static final int menutitle=0x7f020011;
        public static final int title_icon=0x7f020012;
        public static final int upperbackground=0x7f020013;
        public static final int upperplate=0x7f020014;
        public static final int vertical_rectangle=0x7f020015;
    }
    public static final class id {
        public static final int cost_of_opening_one_letter=0x7f070025;
        public static final int cost_of_removing_redundant_letters=0x7f070022;
        public static final int cost_of_skipping_letter=0x7f070028;
        public static final int goodJob=0x7f07001c;
        public static final int hints_layout=0x7f070011;
        public static final int image_layout=0x7f070017;
        public static final int level_info=0x7f070014;
        public static final int level_number=0x7f070015;
        public static final int open_one_letter_child_layout=0x7f070024;
        public static final int questionSymbol=0x7f070013;
        public static final int remove_redundant_letters_child_layout=0x7f070021;
        public static final int rightWord=0x7f07001d;
        public static final int skip_this_level_child_layout_layout=0x7f070027;
        public static final int status_bar=0x7f07000a;
        public static final int title_image=0x7f07000b;
        public static final int title_text_view=0x7f07000c;
        public static final int word_number=0x7f070016;
        public static final int bannerGame=0x7f07001f;
        public static final int bannerMainMenu=0x7f07002b;
        public static final int choose_language_button=0x7f07002a;
        public static final int feedback_text_layout=0x7f07000d;
        public static final int finished_level_progress_info_layout=0x7f07001b;
        public static final int hints_dialog=0x7f070012;
        public static final int languageLayout=0x7f070000;
        public static final int leave_feedback=0x7f07000e;
        public static final int letters_and_puzzle_bar_layout=0x7f070018;
        public static final int letters_layout=0x7f07001a;
        public static final int levelLayout=0x7f070009;
        public static final int money_amount_text_view=0x7f070010;
        public static final int next_level_button=0x7f07001e;
        public static final int open_one_letter_layout=0x7f070023;
        public static final int play_game_button=0x7f070029;
        public static final int puzzleView=0x7f07002c;
        public static final int puzzle_bar=0x7f070019;
        public static final int remove_redundant_letters_layout=0x7f070020;
        public static final int set_english_button=0x7f070001;
        public static final int set_french_button=0x7f070007;
        public static final int set_german_button=0x7f070002;
        public static final int set_italian_button=0x7f070004;
        public static final int set_japan_button=0x7f070008;
        public static final int set_portugal_button=0x7f070005;
        public static final int set_russian_button=0x7f070006;
        public static final int set_spanish_button=0x7f070003;
        public static final int skip_this_level_layout=0x7f070026;
        public static final int to_level_chooser_screen=0x7f07000f;
    }
    public static final class layout {
        public static final int choose_language_menu=0x7f030000;
        public static final int choose_level_set_menu=0x7f030001;
        public static final int feedback_dialog=0x7f030002;
        public static final int game=0x7f030003;
        public static final int game_rules_dialog=0x7f030004;
        public static final int hints_dialog=0x7f030005;
        public static final int main_menu=0x7f030006;
        public static final int puzzle_view=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int next_level=0x7f050001;
        public static final int wrong_guess=0x7f050002;
        public static final int hints=0x7f050003;
        public static final int remove=0x7f050004;
        public static final int redundant_letters=0x7f050005;
        public static final int open=0x7f050006;
        public static final int one_letter=0x7f050007;
        public static final int more_letters=0x7f050008;
        public static final int play=0x7f050009;
        public static final int choose_language=0x7f05000a;
        public static final int first_level_set=0x7f05000b;
        public static final int skip=0x7f05000c;
        public static final int this_level=0x7f05000d;
        public static final int free=0x7f05000e;
        public static final int level_number=0x7f05000f;
        public static final int english=0x7f050010;
        public static final int german=0x7f050011;
        public static final int spanish=0x7f050012;
        public static final int italian=0x7f050013;
        public static final int portugal=0x7f050014;
        public static final int russian=0x7f050015;
        public static final int french=0x7f050016;
        public static final int japan=0x7f050017;
        public static final int leave_feedback=0x7f050018;
        public static final int to_main_screen=0x7f050019;
        public static final int not_enough_money=0x7f05001a;
        public static final int word_number=0x7f05001b;
        public static final int feedback=0x7f05001c;
        public static final int to_level_chooser_screen=0x7f05001d;
        public static final int game_rule_one=0x7f05001e;
        public static final int game_rule_two=0x7f05001f;
        public static final int feedback_text_one=0x7f050020;
        public static final int feedback_text_two=0x7f050021;
        public static final int goodjob=0x7f050022;
        public static final int tip=0x7f050023;
    }
}
