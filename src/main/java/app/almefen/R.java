package app.almefen;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int blush=0x7f050021;

    public static int blush_muted=0x7f050022;

    public static int blush_outline=0x7f050023;

    public static int cool_blue=0x7f050032;

    public static int persimmon=0x7f0502f3;

    public static int plum_deep=0x7f0502f4;

    public static int plum_muted=0x7f0502f5;

    public static int plum_noir=0x7f0502f6;

    public static int plum_outline=0x7f0502f7;

    public static int plum_raised=0x7f0502f8;

    public static int sound_row=0x7f050307;

    public static int wasabi=0x7f050310;

    public static int whatsapp_button=0x7f050311;

    public static int whatsapp_button_text=0x7f050312;

    public static int white=0x7f050313;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_add=0x7f070086;

    public static int ic_back=0x7f070088;

    public static int ic_chevron=0x7f07008f;

    public static int ic_close=0x7f070092;

    public static int ic_delete=0x7f070093;

    public static int ic_edit=0x7f070094;

    public static int ic_launcher=0x7f070096;

    public static int ic_link=0x7f070097;

    public static int ic_play=0x7f07009f;

    public static int ic_search=0x7f0700a0;

    public static int ic_sound=0x7f0700a2;

    public static int ic_video=0x7f0700a3;

    public static int logo=0x7f0700a5;

    public static int play_badge=0x7f0700ee;

    public static int preview=0x7f0700ef;
  }

  public static final class id {
    private id() {}

    public static int add=0x7f080043;

    public static int add_to_whatsapp=0x7f080044;

    public static int back=0x7f080052;

    public static int beat=0x7f080055;

    public static int bottom=0x7f080059;

    public static int controls=0x7f080074;

    public static int create=0x7f080079;

    public static int crop=0x7f08007a;

    public static int delete=0x7f080083;

    public static int discard=0x7f080090;

    public static int duration=0x7f080099;

    public static int empty=0x7f0800a2;

    public static int file=0x7f0800ac;

    public static int first=0x7f0800b1;

    public static int fourth=0x7f0800bb;

    public static int framing=0x7f0800bd;

    public static int gallery=0x7f0800bf;

    public static int hint=0x7f0800ca;

    public static int ideas=0x7f0800d0;

    public static int message=0x7f080101;

    public static int motion=0x7f08010a;

    public static int name=0x7f080124;

    public static int new_pack=0x7f08012d;

    public static int next=0x7f08012e;

    public static int original=0x7f080145;

    public static int packs=0x7f080149;

    public static int part=0x7f08014f;

    public static int part_title=0x7f080150;

    public static int paste=0x7f080152;

    public static int picture=0x7f080157;

    public static int play=0x7f080159;

    public static int play_badge=0x7f08015a;

    public static int preview=0x7f08015f;

    public static int progress=0x7f080160;

    public static int rename=0x7f080166;

    public static int results=0x7f080168;

    public static int rows=0x7f080170;

    public static int search=0x7f08017b;

    public static int search_box=0x7f08017e;

    public static int second=0x7f080187;

    public static int seeker=0x7f080188;

    public static int size=0x7f080191;

    public static int sound=0x7f080198;

    public static int sound_part=0x7f080199;

    public static int sound_title=0x7f08019a;

    public static int status=0x7f0801ac;

    public static int stickers=0x7f0801ad;

    public static int still=0x7f0801ae;

    public static int third=0x7f0801d1;

    public static int title=0x7f0801d3;

    public static int update=0x7f0801e9;

    public static int use=0x7f0801ea;

    public static int whole=0x7f0801f3;
  }

  public static final class integer {
    private integer() {}

    public static int sticker_columns=0x7f090044;
  }

  public static final class layout {
    private layout() {}

    public static int activity_editor=0x7f0b001c;

    public static int activity_main=0x7f0b001d;

    public static int activity_pack=0x7f0b001e;

    public static int cell_sticker=0x7f0b001f;

    public static int dialog_name=0x7f0b0030;

    public static int row_choose_pack=0x7f0b006c;

    public static int row_draft=0x7f0b006d;

    public static int row_pack=0x7f0b006e;

    public static int row_sound=0x7f0b006f;

    public static int sheet_add=0x7f0b0073;

    public static int sheet_save=0x7f0b0074;

    public static int sheet_sound=0x7f0b0075;

    public static int sheet_sticker=0x7f0b0076;
  }

  public static final class plurals {
    private plurals() {}

    public static int create_stickers=0x7f0d0000;
  }

  public static final class raw {
    private raw() {}

    public static int ytdlp=0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int add=0x7f0f001b;

    public static int add_to_whatsapp=0x7f0f001c;

    public static int app_name=0x7f0f001e;

    public static int back=0x7f0f0020;

    public static int beat=0x7f0f0021;

    public static int cancel=0x7f0f002f;

    public static int choose_sound=0x7f0f0033;

    public static int creating=0x7f0f0035;

    public static int crop=0x7f0f0036;

    public static int delete=0x7f0f0037;

    public static int delete_pack=0x7f0f0038;

    public static int delete_pack_question=0x7f0f0039;

    public static int delete_sticker_question=0x7f0f003a;

    public static int device_sound=0x7f0f003b;

    public static int discard=0x7f0f003c;

    public static int downloading=0x7f0f003d;

    public static int empty_detail=0x7f0f003e;

    public static int empty_pack=0x7f0f003f;

    public static int empty_title=0x7f0f0040;

    public static int failed=0x7f0f004f;

    public static int failed_retry=0x7f0f0050;

    public static int first_pack_name=0x7f0f0051;

    public static int gallery=0x7f0f0052;

    public static int idea_applause=0x7f0f0055;

    public static int idea_fail=0x7f0f0056;

    public static int idea_laugh=0x7f0f0057;

    public static int idea_suspense=0x7f0f0058;

    public static int in_whatsapp=0x7f0f0059;

    public static int listen=0x7f0f005b;

    public static int my_files=0x7f0f00c0;

    public static int needs_sound=0x7f0f00c1;

    public static int new_pack=0x7f0f00c2;

    public static int new_sticker=0x7f0f00c3;

    public static int next=0x7f0f00c4;

    public static int no_connection=0x7f0f00c5;

    public static int no_link=0x7f0f00c6;

    public static int no_sound=0x7f0f00c7;

    public static int no_space=0x7f0f00c8;

    public static int no_whatsapp=0x7f0f00c9;

    public static int open=0x7f0f00ca;

    public static int opening=0x7f0f00cb;

    public static int original_sound=0x7f0f00cc;

    public static int pack_name=0x7f0f00cd;

    public static int pack_size=0x7f0f00ce;

    public static int part_description=0x7f0f00cf;

    public static int paste_link=0x7f0f00d1;

    public static int photo=0x7f0f00d6;

    public static int preview_description=0x7f0f00d7;

    public static int ready=0x7f0f00d8;

    public static int rename_pack=0x7f0f00d9;

    public static int retry=0x7f0f00da;

    public static int save=0x7f0f00db;

    public static int save_in=0x7f0f00dc;

    public static int saved_in=0x7f0f00dd;

    public static int search=0x7f0f00de;

    public static int search_sound=0x7f0f00e0;

    public static int seeker_description=0x7f0f00e4;

    public static int sound_part=0x7f0f00e7;

    public static int sticker=0x7f0f00e9;

    public static int still=0x7f0f00ea;

    public static int update=0x7f0f00eb;

    public static int update_failed=0x7f0f00ec;

    public static int use_sound=0x7f0f00ed;

    public static int video=0x7f0f00ee;

    public static int video_part=0x7f0f00ef;

    public static int whole=0x7f0f00f0;
  }

  public static final class style {
    private style() {}

    public static int AccentButton=0x7f100000;

    public static int BarIcon=0x7f100014;

    public static int BarTitle=0x7f100015;

    public static int Idea=0x7f100125;

    public static int MainButton=0x7f100126;

    public static int PackPicture=0x7f10013b;

    public static int RowCard=0x7f10014a;

    public static int RowDetail=0x7f10014b;

    public static int RowTitle=0x7f10014c;

    public static int SheetTitle=0x7f10019c;

    public static int Theme_Almefen=0x7f10027e;
  }
}
