// Stand-in for Baidu Frontia's FrontiaApplication: the application base class the push SDK asks for; it adds nothing here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
