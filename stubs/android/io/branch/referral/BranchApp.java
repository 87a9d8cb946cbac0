// Stand-in for Branch's BranchApp (service SDK not run here): the Application base the app extends.
package io.branch.referral;

import android.app.Application;

public class BranchApp extends Application {
}
