/*
 * Fragment that lists ideas from a reactive data source, filters them by a search query, and opens
 * or creates ideas in other activities. Each resume subscribes to the ideas stream and to the ads
 * state, and each pause disposes both subscriptions. Loaded results are stored in ideas;
 * filterIdeas derives ideaList from them, and refreshList pushes ideaList into the adapter and the
 * empty state. Activity results for request code 1 decide whether a snackbar or an interstitial ad
 * follows.
 */
package app.ideas.label;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bravevel.support.RecyclerItemClickSupport;
import app.ads.InterstitialAdManager;
import app.billing.BillingManager;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.EmptyState;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmResults;

import java.util.List;
import java.util.Objects;

public class IdeasFragment extends Fragment {
	public RecyclerView recyclerView;

	public EmptyState emptyState;

	public IdeaDataHolder viewModel;

	public IdeasAdapter adapter;

	/**
	 * Last results from the stream; null until the first emission, and filtering waits for them.
	 */
	public RealmResults<Idea> ideas = null;

	/**
	 * Filtered list the adapter shows; it must be non-null whenever refreshList runs with a view.
	 */
	public List<Idea> ideaList = null;

	public CoordinatorLayout coordinatorLayout;

	public FloatingActionButton addButton;

	public Idea selectedIdea;

	public String query = "";

	/**
	 * Subscription to the ideas stream, ended after its first emission or on pause.
	 */
	public CompositeDisposable loadDisposable;
	public CompositeDisposable resumeDisposable;

	public BillingManager billingManager;

	public InterstitialAdManager adHelper = new InterstitialAdManager();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 1 skip the ad when a deleted-idea snackbar or a permission
		// error is shown. Every other result, including code 3, tries to show the interstitial.
		boolean shouldRefreshAds = true;

		if (requestCode == 1) {
			if (data == null || !data.getBooleanExtra("PERMISSION_ERROR", false)) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					final String title = data.getStringExtra("IDEA_TITLE_EXTRA");
					if (title != null) {
						Handler handler = new Handler();
						// Posted to the current thread's looper 300 ms later instead of being
						// shown at once.
						handler.postDelayed(new DeletedIdeaSnackbar(this, title), 300);
						shouldRefreshAds = false;
					}
				}
			} else {
				Snackbar v = Snackbar.make(coordinatorLayout, getResources().getString(R.string.permission_error), Snackbar.LENGTH_SHORT);
				v.show();
				shouldRefreshAds = false;
			}
		}

		if (shouldRefreshAds) {
			adHelper.showIfNotPurchased(billingManager);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets viewModel first, because the favorite listener and filterIdeas read the field
		// directly and throw if it is null.
		getViewModel();

		billingManager = ((SongNoteApplication) getActivity().getApplication()).billingManager;

		// ideaList is still null here, and getItemCount treats that as zero rows.
		adapter = new IdeasAdapter(getContext(), ideaList);
		adapter.itemListener = new IdeaFavoriteListener(this);

		adHelper.loadAd("ca-app-pub-0000000000000000/0000000000", getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ideas, container, false);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with onResume, which builds new subscriptions each time.
		cancelLoading();

		if (resumeDisposable != null) {
			resumeDisposable.dispose();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// An empty result array counts as denied.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				openSelectedIdea();
			} else {
				Snackbar v = Snackbar.make(coordinatorLayout, getResources().getString(R.string.permission_error), Snackbar.LENGTH_SHORT);
				v.show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		addButton.show();
		loadIdeas();

		// A new container is made on each resume, because a disposed CompositeDisposable disposes
		// anything added to it later.
		resumeDisposable = new CompositeDisposable();
		resumeDisposable.add(
				billingManager
						.adsEnabledSubject
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new AdsStateObserver(this))
		);

		adHelper.reloadIfNotLoaded();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		recyclerView = view.findViewById(R.id.recyclerViewIdea);
		// Replaces the adapter made in onCreate.
		adapter = new IdeasAdapter(getContext(), ideaList);
		adapter.itemListener = new IdeaFavoriteListener(this);
		// PREVENT_WHEN_EMPTY holds back restoring the list's saved state until the adapter has
		// items.
		adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

		recyclerView.setAdapter(adapter);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
		emptyState = view.findViewById(R.id.emptyState);

		// Reuse the click support stored in the list's tag, or create one.
		RecyclerItemClickSupport clickSupport = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
		(clickSupport == null ? new RecyclerItemClickSupport(recyclerView) : clickSupport).handler = new IdeaItemClickListener(this);

		addButton = view.findViewById(R.id.add_btn);
		addButton.setOnClickListener(new AddIdeaClickListener(this));
	}

	public final void cancelLoading() {
		if (loadDisposable != null) {
			loadDisposable.dispose();
		}
	}

	public final void loadIdeas() {
		emptyState.update(recyclerView, true, false);

		// Callers that reload outside onResume call cancelLoading first, because this line
		// replaces the field without disposing the old container.
		loadDisposable = new CompositeDisposable();
		loadDisposable.add(
				ideasObservable()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new IdeasListObserver(this))
		);
	}

	/**
	 * Does nothing before the view exists. Otherwise it gives the adapter the current ideaList and
	 * tells the empty state whether that list is empty.
	 */
	public void refreshList() {
		if (recyclerView != null) {
			adapter.ideas = ideaList;
			adapter.notifyDataSetChanged();
			// Resets the policy that openSelectedIdea set to PREVENT, so saved state can be
			// restored again once the list has items.
			adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

			emptyState.update(recyclerView, false, ideaList.isEmpty());
		}
	}

	public Intent createNewIdeaIntent() {
		Intent intent = new Intent(getActivity(), TalmeVelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public Flowable<RealmResults<Idea>> ideasObservable() {
		return getViewModel().ideaDataModel.getAllIdeas();
	}

	/**
	 * Fetched lazily from the application; throws if the application holds none.
	 */
	public IdeaDataHolder getViewModel() {
		if (viewModel == null) {
			viewModel = ((SongNoteApplication) getActivity().getApplication()).ideasFragmentViewModel;
			Objects.requireNonNull(viewModel);
		}
		return viewModel;
	}

	/**
	 * The query is stored even when nothing is loaded yet, so the first load applies it. A null
	 * query is stored but filters nothing.
	 */
	public void filterIdeas(String query) {
		this.query = query;
		if (ideas != null && query != null) {
			IdeaDataHolder viewModel = this.viewModel;
			Objects.requireNonNull(viewModel);
			ideaList = viewModel.ideaDataModel.searchIdeas(ideas, query);

			refreshList();
		}
	}

	public final void openSelectedIdea() {
		if (selectedIdea != null) {
			// Blocks state restoration until refreshList sets the policy back.
			adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

			Intent intent = new Intent(getActivity(), IdeaViewActivity.class);
			intent.putExtra("IDEA_ID_EXTRA", selectedIdea.getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivityForResult(intent, 1);
		}
	}
}
