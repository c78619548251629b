/*
 * Pairs one report item with a flag saying whether its row is a header, so one list can hold both
 * header and item rows.
 */
package net.torlenix.geometriaru2;

import com.redmadrobot.geometria.api.Reports;

public class ReportItemWrapper {

	boolean mIsHeader = false;
	Reports.ReportItem mItem;

	public ReportItemWrapper(boolean isHeader, Reports.ReportItem item) {
		mIsHeader = isHeader;
		mItem = item;
	}

	public boolean isHeader() {
		return mIsHeader;
	}

	public void setHeaderFlag(boolean flag) {
		mIsHeader = flag;
	}

	public Reports.ReportItem getItem() {
		return mItem;
	}

	public void setItem(Reports.ReportItem item) {
		mItem = item;
	}
}
