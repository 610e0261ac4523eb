/*
 * A raw, untyped Parcelable creator that rebuilds TasCDIVRule objects. It reads the rule int, then
 * the target string, then the rule id string, the same order TasCDIVRule.writeToParcel writes
 * them, so both sides must change together.
 */
package oblafen.mmtel;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Parcelable creator for the TasCDIVRule class
 */
final class CDIVRuleCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readCDIVRule(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newCDIVRuleArray(size);
	}

	public TasCDIVRule readCDIVRule(Parcel in) {
		TasCDIVRule ret = new TasCDIVRule();
		ret.rule = in.readInt();
		ret.target = in.readString();
		ret.ruleId = in.readString();
		return ret;
	}

	public TasCDIVRule[] newCDIVRuleArray(int size) {
		return new TasCDIVRule[size];
	}

}
