// Stand-in for Baidu's com.baidu.frontia.FrontiaApplication: a plain Application, no Baidu services set up.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
