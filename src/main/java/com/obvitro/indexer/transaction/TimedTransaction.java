/*
 * Wraps each transaction body so that execute records how many milliseconds _execute took. If
 * _execute throws, the earlier timing is kept.
 */
package com.obvitro.indexer.transaction;

import io.realm.Realm;

public abstract class TimedTransaction implements Realm.Transaction {

private long executionTimeMs;

@Override public void execute(Realm realm) {
  long m = System.currentTimeMillis();
  _execute(realm); // execute this first
  executionTimeMs = System.currentTimeMillis() - m; // always be at the end
}

public long getExecutionTimeMs(){
  return executionTimeMs;
}

public abstract void _execute(Realm realm);
}
