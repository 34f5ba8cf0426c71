/*
 * Base for pluggable indexers: Service creates one through its no-argument constructor, passes in
 * shared state with the chained setters (Realm, total image counter, exclusion pattern, external
 * storage root), then calls measure with the paths of unmeasured images and finally tearDown.
 */
package com.obvitro.indexer.bg;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public abstract class AbstractIndexer {

	protected Realm realm;
	protected String externalDir;
	protected Pattern pattern;

	protected Service service;

	protected AtomicInteger totalImages;
	protected CopyOnWriteArraySet<String> measuredPaths;
	protected boolean serviceDown;

	/**
	 * Service builds instances with Class.newInstance, so this public no-argument constructor is
	 * required.
	 */
	public AbstractIndexer() {
		measuredPaths = new CopyOnWriteArraySet<String>();
	}

	public AbstractIndexer setRealm(Realm realm) {
		this.realm = realm;
		return this;
	}

	public AbstractIndexer setService(Service service) {
		this.service = service;
		return this;
	}

	public AbstractIndexer setTotalImages(AtomicInteger count) {
		this.totalImages = count;
		return this;
	}

	public AbstractIndexer setPattern(Pattern p) {
		this.pattern = p;
		return this;
	}

	public AbstractIndexer setExternalDir(String dir) {
		this.externalDir = dir;
		return this;
	}

	public void tearDown() {}
	public abstract boolean isAvailable();
	/**
	 * missing lists the paths to measure, and measuredSkipped is a set that the caller owns and
	 * can read afterwards.
	 */
	public abstract void measure(List<String> missing, CopyOnWriteArraySet<String> measuredSkipped) throws Throwable;
}
