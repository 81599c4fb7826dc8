/*
 * Retrofit declarations for dashboard data: the full dashboard, a summary, per-alias summaries
 * capped by a limit, and parameter statistics. Each call is a parameterless or single-parameter
 * GET that runs on subscribe.
 */
package gardenor.api.interfaces;

import io.reactivex.Single;

import java.util.List;

import gardenor.api.model.dashboard.Dashboard;
import gardenor.api.model.dashboard.DashboardAliasSummary;
import gardenor.api.model.dashboard.DashboardSummary;
import gardenor.api.model.dashboard.ParameterStats;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DashboardApi {
	@GET("/api/v3/dashboard")
	Single<Dashboard> getDashboard();

	@GET("/api/v3/dashboard/summary")
	Single<DashboardSummary> getSummary();

	@GET("/api/v3/dashboard/alias")
	Single<List<DashboardAliasSummary>> getAliasSummaries(@Query("limit") int limit);

	/**
	 * Period and collection method are fixed in the URL query, so callers cannot choose them
	 * without changing this path.
	 */
	@GET("/api/v3/dashboard/data/left?period=FROM_REGISTRATION_DATE&collectMethod=AUTO")
	Single<ParameterStats> getLeftStats();
}
