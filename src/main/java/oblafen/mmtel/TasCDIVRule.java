/*
 * A Parcelable rule that holds an integer rule, a target and a rule id. writeToParcel writes the
 * int and then both strings, the order that CDIVRuleCreator, reached through CREATOR, reads back.
 */
package oblafen.mmtel;

import android.os.Parcel;
import android.os.Parcelable;

public class TasCDIVRule implements Parcelable {
    public int rule;
    public String target;
    public String ruleId;

    public TasCDIVRule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rule);
        dest.writeString(target);
        dest.writeString(ruleId);
    }

    public static final Parcelable.Creator<TasCDIVRule> CREATOR = new CDIVRuleCreator();
}
