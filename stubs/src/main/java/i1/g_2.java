// Stands in for FirebaseUI's sign-in contract: the intent goes out as given; the result carries the response.
package i1;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class g_2 extends ActivityResultContract<Intent, j1.b_2> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public j1.b_2 parseResult(int resultCode, Intent intent) {
        j_2 response = intent == null ? null : (j_2) intent.getSerializableExtra("extra_idp_response");
        return new j1.b_2(response, resultCode);
    }
}
