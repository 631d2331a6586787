/*
 * Background task that asks the owning RouteManager to fetch a route for the stored request, then
 * passes the result, or the RouteException, to the manager's static handlers along with the
 * listener.
 */
package com.autonavi.tbt;

class RouteManager$1 extends BaseTask {
	   RouteRequest request;
	   RouteListener listener;
	   RouteManager owner;

	   @Override
	   public void execute() {
	      try {
	         RouteResult result = this.owner.fetch(this.request, false);
	         RouteManager.handleResult(this.owner, result, this.listener);
	         return;
	      } catch (RouteException e) {
	         RouteManager.handleError(this.owner, e, this.listener);
	      }
	   }
	}
