// TEMPORARY stand-in for the account area's country picker (src/main/java/.../OAMobileCountrySelectorActivity.java,
// still excluded on this branch) so that the share page compiles; delete this file when the account area lands.
package com.belderix.bta.aep.oa.page;

import com.belderix.bta.BaseActivity;

public class OAMobileCountrySelectorActivity extends BaseActivity {
}
