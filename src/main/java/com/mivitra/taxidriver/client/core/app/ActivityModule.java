/*
 * A Dagger module that supplies activity-level objects from one DriverActivity: the activity
 * itself as a @ForActivity Context, its support ActionBar, and a Picasso instance. It adds to
 * AppModule, so a graph built with it extends the application graph and can also use AppModule's
 * bindings. The injects list names the classes that may be injected from that graph.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.anotation.ForActivity;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * library = true keeps Dagger from flagging bindings here that no listed class uses. A class must
 * be in the injects list to be injected through this graph, and other classes are rejected.
 */
@dagger.Module(
		injects = {
				MessagesActivity.class,
                SignInActivity.class,
                ReportDetailActivity.class,
                RequestActivity.class,
                SearchLocationActivity.class,
                ReceiptDetailActivity.class,
                NavigationActivity.class,
                ShiftActivity.class,
                TermOfUseActivity.class,
                ClosedReceiptActivity.class,
                SplashActivity.class,
                PaymentCompletedActivity.class,
                PlateNumberActivity.class,
                InputCCActivity.class,
                AgreementActivity.class,
                QUPService.class,
                UpdateActivity.class,
                QUpMainActivity.class,
				FleetCodeActivity.class,
				SelectCarActivity.class,
				ChangePasswordActivity.class,
				DeviceListActivity.class,
				PrintUtils.class,
				ReportActivity.class,
				ReceiptActivity.class,
				SettlementActivity.class,
				MeetGreatActivity.class,
				SignatureActivity.class
        },
		addsTo = AppModule.class,
		library = true)
public class ActivityModule {

	// The activity behind every value this module provides. Each module instance holds exactly one
	// activity.
	private final DriverActivity activity;

	public ActivityModule(final DriverActivity activity) {
		this.activity = activity;
	}

    // @Singleton applies to the graph holding this module, so each module instance hands out its
    // activity as a single Context.
    @Provides
    @Singleton
    @ForActivity
    Context provideActivityContext() {
        return activity;
    }

	// The action bar is read when it is first requested, so the activity's bar must be set up by
	// then. getSupportActionBar can return null when the activity has none.
	@Provides
	@Singleton
	ActionBar provideActionBar() {
		return activity.getSupportActionBar();
	}

    // Picasso.with receives the activity Context here. Calling provideActivityContext directly
    // returns the same activity that the injected binding would.
    @Provides
    @Singleton
    Picasso providePicasso() {
        return Picasso.with(this.provideActivityContext());
    }

}
