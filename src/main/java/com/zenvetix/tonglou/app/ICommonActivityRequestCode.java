/*
 * Integer request-code constants, each with a distinct value between 10001 and 10028. Because no
 * two match, a code passed back with a result identifies exactly one request.
 */
package com.zenvetix.tonglou.app;

public interface ICommonActivityRequestCode {

    int REQUEST_CODE_PICK_ALBUM = 10001;
    int REQUEST_CODE_CAMERA_CAPTURE = 10002;
    int REQUEST_CODE_CROP_IMAGE = 10003;
    int REQUEST_CODE_SELECT_USER = 10006;
    int REQUEST_CODE_SEARCH_ZONE = 10019;
    int REQUEST_CODE_ADD_ZONE = 10020;
    int REQUEST_CODE_CHANGE_ZONE = 10021;
    int REQUEST_CODE_CHANGE_ZONE_ADDRESS = 10022;
    int REQUEST_CODE_QRSCAN = 10023;
    int REQUEST_CODE_MODIFY_NICKNAME = 10024;
    int REQUEST_CODE_MODIFY_ALIPAY = 10025;
    int REQUEST_CODE_MODIFY_BLACKLIST = 10026;
    int REQUEST_CODE_MODIFY_CHAT_SHORTCUT = 10027;
    int REQUEST_CODE_MODIFY_PLATE = 10028;
}
