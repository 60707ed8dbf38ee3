package com.valraria.weestimate.olddesign;

public final class R {
  private R() {}

  public static final class color {
    public static int BtnColor=0x7f060000;
    public static int EditColor=0x7f060001;
    public static int edittext_placeholder = 0x7f060083;

    private color() {}
  }

  public static final class dimen {
    public static int BtnFont=0x7f070000;
    public static int BtnFontTablet=0x7f070001;
    public static int BtnHeight=0x7f070002;
    public static int EditHeight=0x7f070003;
    public static int EditHeightTablet=0x7f070004;
    public static int EditTextSize=0x7f070005;
    public static int EditTextSizeTablet=0x7f070006;

    private dimen() {}
  }

  public static final class drawable {
    public static int back_small_button=0x7f08007b;
    public static int back_small_button_ipad=0x7f08007c;
    public static int blue_button=0x7f080082;
    public static int blue_button_ipad=0x7f080083;
    public static int btn=0x7f080085;
    public static int btn_hover=0x7f08008a;
    public static int button=0x7f08008f;
    public static int button1=0x7f080090;
    public static int button2=0x7f080091;
    public static int camera_button=0x7f080095;
    public static int cancel_btn=0x7f080097;
    public static int frame_medium_background=0x7f080100;
    public static int home_background=0x7f080103;
    public static int home_background_ipad=0x7f080104;
    public static int ic_arrow_drop_down=0x7f08010a;
    public static int ic_barcode_white=0x7f08010d;
    public static int incomplete_bar=0x7f08015e;
    public static int logo_small=0x7f080163;
    public static int partstrader_logo=0x7f0801af;
    public static int rect_et=0x7f0801b1;
    public static int rect_et_click=0x7f0801b2;
    public static int rect_et_def=0x7f0801b3;
    public static int spinner_background=0x7f0801bc;
    public static int video_start=0x7f0801c3;
    public static int video_stop=0x7f0801c4;

    private drawable() {}
  }

  public static final class id {
    public static int ScrollView=0x7f0a000c;
    public static int baseLayout=0x7f0a0077;
    public static int btnAdd=0x7f0a0085;
    public static int btnAttachement=0x7f0a0086;
    public static int btnBack=0x7f0a0087;
    public static int btnCancel=0x7f0a0088;
    public static int btnCapturePhoto=0x7f0a0089;
    public static int btnCaptureVideo=0x7f0a008a;
    public static int btnClear=0x7f0a008b;
    public static int btnDetail=0x7f0a008d;
    public static int btnEdit=0x7f0a008e;
    public static int btnEstimateDetail=0x7f0a008f;
    public static int btnHistory=0x7f0a0098;
    public static int btnHome=0x7f0a0099;
    public static int btnLogin=0x7f0a009a;
    public static int btnNew=0x7f0a009b;
    public static int btnOk=0x7f0a009c;
    public static int btnRepair=0x7f0a00a0;
    public static int btnScan=0x7f0a00a1;
    public static int btnSend=0x7f0a00a2;
    public static int btnSendPhotos=0x7f0a00a3;
    public static int btnSettings=0x7f0a00a4;
    public static int btnUnsent=0x7f0a00ac;
    public static int btnVideoRecord=0x7f0a00ad;
    public static int btnViewPhotos=0x7f0a00ae;
    public static int checkUploadORM=0x7f0a00d6;
    public static int checkUploadPTRequest=0x7f0a00d7;
    public static int checkUploadPartsTrader=0x7f0a00d8;
    public static int delete=0x7f0a0107;
    public static int displayLinear=0x7f0a011a;
    public static int etAccount=0x7f0a0136;
    public static int etAddress=0x7f0a0137;
    public static int etClaim=0x7f0a0138;
    public static int etClaimNmb=0x7f0a0139;
    public static int etEmail=0x7f0a013a;
    public static int etMessage=0x7f0a013b;
    public static int etName=0x7f0a013c;
    public static int etPassword=0x7f0a013d;
    public static int etPhone=0x7f0a013e;
    public static int etRefNumber=0x7f0a013f;
    public static int etRegNmb=0x7f0a0140;
    public static int etUserName=0x7f0a0141;
    public static int etVehicle=0x7f0a0142;
    public static int guideline=0x7f0a01a1;
    public static int guideline2=0x7f0a01a2;
    public static int guideline3=0x7f0a01a3;
    public static int histDesc=0x7f0a01a7;
    public static int histLabel=0x7f0a01a8;
    public static int imagePartsTrader=0x7f0a01ba;
    public static int imageView=0x7f0a01bd;
    public static int imageView2=0x7f0a01be;
    public static int labelText=0x7f0a01d1;
    public static int lbDetail=0x7f0a01d8;
    public static int lbUpload=0x7f0a01d9;
    public static int linFieldContainer=0x7f0a01de;
    public static int listHistory=0x7f0a01e5;
    public static int loadingPanel=0x7f0a01eb;
    public static int mainLayout=0x7f0a01ef;
    public static int marqueeTextView=0x7f0a01f7;
    public static int marqueeView=0x7f0a01f8;
    public static int scrollView=0x7f0a02ae;
    public static int scrollView2=0x7f0a02af;
    public static int spinner=0x7f0a02da;
    public static int text=0x7f0a0308;
    public static int textCredLabel1=0x7f0a030a;
    public static int textCredLabel2=0x7f0a030b;
    public static int textErrorMessage=0x7f0a030d;
    public static int textVideoTimer=0x7f0a0312;
    public static int textView=0x7f0a0313;
    public static int textView10=0x7f0a0314;
    public static int textView3=0x7f0a0315;
    public static int textView5=0x7f0a0316;
    public static int textView7=0x7f0a0318;
    public static int textView8=0x7f0a0319;
    public static int textView9=0x7f0a031a;
    public static int textViewError=0x7f0a031b;
    public static int topLayout=0x7f0a0333;
    public static int tvTypeLabel=0x7f0a033f;
    public static int uploadLayout=0x7f0a0345;
    public static int uploadText=0x7f0a0346;
    public static int videoTextureView=0x7f0a034c;

    private id() {}
  }

  public static final class layout {
    public static int genericphotos=0x7f0d005c;
    public static int history=0x7f0d005e;
    public static int incompleteview=0x7f0d0063;
    public static int list_item=0x7f0d0065;
    public static int main_generic=0x7f0d006b;
    public static int main_repair_screen=0x7f0d006c;
    public static int newestimate=0x7f0d009c;
    public static int ptpartsupload=0x7f0d00ca;
    public static int repairphotos=0x7f0d00ce;
    public static int spinner_dropdown_item=0x7f0d00d4;
    public static int spinner_item=0x7f0d00d5;
    public static int successview=0x7f0d00d7;
    public static int system_login=0x7f0d00d9;
    public static int uploadview=0x7f0d00da;
    public static int video_record=0x7f0d00db;

    private layout() {}
  }

  public static final class string {
    public static int app_name=0x7f140026;
    public static int incomplete_description=0x7f1400da;
    public static int screen_type=0x7f1401ca;
    public static int success_description=0x7f1401e3;

    private string() {}
  }

  public static final class style {
    public static int AppThemeOld=0x7f150015;
    public static int MyCheckbox=0x7f150162;
    public static int StdButton=0x7f1501df;

    private style() {}
  }
}
