/*
 * Reports a repository call's outcome: a typed result, or a bare failure.
 */
package com.amazon.whasettings.pairing.repository;

public interface WhafesRepositoryCallback<T> {
  void onSuccess(T result);

  void onFailure();
}
