/*
 * Coordinates a primary Glide request and a fallback under one shared lock. begin starts only the
 * primary; when it fails, the secondary is begun, and only the secondary's failure is passed to
 * the parent coordinator. The active request is the primary, or the secondary once the primary has
 * failed; image setting and notifications are granted only to the active request and only if the
 * parent also allows them. setRequests must be called before the other methods, which dereference
 * both requests.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;

/**
 * A {@link com.bumptech.glide.request.RequestCoordinator} that runs a primary request and
 * starts a secondary request when the primary one fails, coordinating running,
 * pausing, and clearing them.
 */
public final class PairRequestCoordinator implements RequestCoordinator, Request {

	/**
	 * Shared with the parent coordinator; every state read and write below happens inside it.
	 */
	public final Object requestLock;
	@Nullable
	public final RequestCoordinator parentCoordinator;
	/**
	 * Both states start CLEARED, so isCleared is true before begin.
	 */
	@GuardedBy("requestLock")
	public RequestState primaryState = RequestState.CLEARED;
	@GuardedBy("requestLock")
	public RequestState secondaryState = RequestState.CLEARED;
	public volatile Request primaryRequest;
	public volatile Request secondaryRequest;

	public PairRequestCoordinator(Object requestLock, @Nullable RequestCoordinator parentCoordinator) {
		this.requestLock = requestLock;
		this.parentCoordinator = parentCoordinator;
	}

	public void setRequests(Request primary, Request secondary) {
		primaryRequest = primary;
		secondaryRequest = secondary;
	}

	@Override
	public boolean isEquivalentTo(Request other) {
		if (other instanceof PairRequestCoordinator) {
			PairRequestCoordinator that = (PairRequestCoordinator) other;
			return primaryRequest.isEquivalentTo(that.primaryRequest) && secondaryRequest.isEquivalentTo(that.secondaryRequest);
		}
		return false;
	}

	@Override
	public boolean isComplete() {
		synchronized (requestLock) {
			return primaryState == RequestState.SUCCESS || secondaryState == RequestState.SUCCESS;
		}
	}

	@Override
	public void clear() {
		// The primary is always cleared; the secondary only once it has left CLEARED, so a
		// fallback that never started is not touched.
		synchronized (requestLock) {
			primaryState = RequestState.CLEARED;
			primaryRequest.clear();
			if (secondaryState != RequestState.CLEARED) {
				secondaryState = RequestState.CLEARED;
				secondaryRequest.clear();
			}
		}
	}

	@Override
	public boolean isCleared() {
		synchronized (requestLock) {
			return primaryState == RequestState.CLEARED && secondaryState == RequestState.CLEARED;
		}
	}

	@Override
	public void begin() {
		// A second begin while the primary is RUNNING does nothing, and the secondary is never
		// started here.
		synchronized (requestLock) {
			if (primaryState != RequestState.RUNNING) {
				primaryState = RequestState.RUNNING;
				primaryRequest.begin();
			}
		}
	}

	@Override
	public boolean canNotifyStatusChanged(Request request) {
		synchronized (requestLock) {
			return parentAllowsNotification() && isActiveRequest(request);
		}
	}

	/**
	 * A null parent allows everything; otherwise the parent's canSetImage decides for this pair.
	 */
	@GuardedBy("requestLock")
	public final boolean parentAllowsPrimary() {
		return parentCoordinator == null || parentCoordinator.canSetImage(this);
	}

	/**
	 * Defers to the parent's canNotifyCleared for this pair.
	 */
	@GuardedBy("requestLock")
	public final boolean parentAllowsSecondary() {
		return parentCoordinator == null || parentCoordinator.canNotifyCleared(this);
	}

	@Override
	public boolean isRunning() {
		synchronized (requestLock) {
			return primaryState == RequestState.RUNNING || secondaryState == RequestState.RUNNING;
		}
	}

	@Override
	public void pause() {
		synchronized (requestLock) {
			// Only RUNNING requests are paused; others keep their state.
			if (primaryState == RequestState.RUNNING) {
				primaryState = RequestState.PAUSED;
				primaryRequest.pause();
			}

			if (secondaryState == RequestState.RUNNING) {
				secondaryState = RequestState.PAUSED;
				secondaryRequest.pause();
			}
		}
	}

	@GuardedBy("requestLock")
	public final boolean isActiveRequest(Request request) {
		return request.equals(primaryRequest)
				|| (primaryState == RequestState.FAILED && request.equals(secondaryRequest));
	}

	@Override
	public boolean isAnyResourceSet() {
		synchronized (requestLock) {
			return primaryRequest.isAnyResourceSet() || secondaryRequest.isAnyResourceSet();
		}
	}

	@Override
	public RequestCoordinator getRoot() {
		synchronized (requestLock) {
			// Walks up through parents, so the topmost coordinator is returned.
			return parentCoordinator != null ? parentCoordinator.getRoot() : this;
		}
	}

	@Override
	public boolean canSetImage(Request request) {
		synchronized (requestLock) {
			return parentAllowsPrimary() && isActiveRequest(request);
		}
	}

	@Override
	public boolean canNotifyCleared(Request request) {
		synchronized (requestLock) {
			return parentAllowsSecondary() && isActiveRequest(request);
		}
	}

	@GuardedBy("requestLock")
	public final boolean parentAllowsNotification() {
		return parentCoordinator == null || parentCoordinator.canNotifyStatusChanged(this);
	}

	@Override
	public void onRequestFailed(Request request) {
		synchronized (requestLock) {
			// Any request other than the secondary counts as the primary failing; the secondary
			// starts unless already running, and the parent is not told.
			if (!request.equals(secondaryRequest)) {
				primaryState = RequestState.FAILED;
				if (secondaryState != RequestState.RUNNING) {
					secondaryState = RequestState.RUNNING;
					secondaryRequest.begin();
				}
				return;
			}

			// Only a failure of the fallback as well reaches the parent.
			secondaryState = RequestState.FAILED;
			if (parentCoordinator != null) {
				parentCoordinator.onRequestFailed(this);
			}
		}
	}

	@Override
	public void onRequestSuccess(Request request) {
		synchronized (requestLock) {
			if (request.equals(primaryRequest)) {
				primaryState = RequestState.SUCCESS;
			} else if (request.equals(secondaryRequest)) {
				secondaryState = RequestState.SUCCESS;
			}

			// The parent hears of a success from either request.
			if (parentCoordinator != null) {
				parentCoordinator.onRequestSuccess(this);
			}
		}
	}
}
