package com.mivitra.taxidriver.client.feature.receipt;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

/**
 * ButterKnife injector that binds the activity's annotated view fields and click methods to views
 * found in the source. Each required view is looked up by id. A missing view fails with the quoted
 * field or method name. castView converts the view to the field's type. The print, signature and
 * done buttons get debouncing click listeners that call the matching activity method. reset clears
 * the seven view fields.
 */
public class PaymentCompletedActivity$$ViewInjector<T extends PaymentCompletedActivity> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
		target.tvPaymentMethod = finder.castView(view, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
		view = finder.findRequiredView(source, R.id.tvTotal, "field 'tvTotal'");
		target.tvTotal = finder.castView(view, R.id.tvTotal, "field 'tvTotal'");
		// One lookup serves both the field and the click method, so the description names both.
		view = finder.findRequiredView(source, R.id.btnPrint, "field 'btnPrint' and method 'onPrintClick'");
		target.btnPrint = finder.castView(view, R.id.btnPrint, "field 'btnPrint'");
		// DebouncingOnClickListener drops further clicks until the current one is handled, so a
		// double tap prints only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View p0
			) {
				target.onPrintClick();
			}
		});
		view = finder.findRequiredView(source, R.id.llRateDriver, "field 'llRateDriver'");
		target.llRateDriver = finder.castView(view, R.id.llRateDriver, "field 'llRateDriver'");
		view = finder.findRequiredView(source, R.id.btnTravelerSignature, "field 'btnTravelerSignature' and method 'onSignatureClick'");
		target.btnTravelerSignature = finder.castView(view, R.id.btnTravelerSignature, "field 'btnTravelerSignature'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View p0
			) {
				target.onSignatureClick();
			}
		});
		view = finder.findRequiredView(source, R.id.rgLike, "field 'mRadioGroup'");
		target.mRadioGroup = finder.castView(view, R.id.rgLike, "field 'mRadioGroup'");
		view = finder.findRequiredView(source, R.id.edtComment, "field 'edtComment'");
		target.edtComment = finder.castView(view, R.id.edtComment, "field 'edtComment'");
		// btnDone has no field, only a click method, so reset has nothing to clear for it.
		view = finder.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View p0
			) {
				target.onDoneClick();
			}
		});
	}

	/**
	 * Only nulls the fields; the click listeners set in inject stay on the views.
	 */
	@Override public void reset(T target) {
		target.tvPaymentMethod = null;
		target.tvTotal = null;
		target.btnPrint = null;
		target.llRateDriver = null;
		target.btnTravelerSignature = null;
		target.mRadioGroup = null;
		target.edtComment = null;
	}
}
