/*
 * An in-process event bus keyed by arbitrary objects. observe registers a new PublishSubject under
 * a key and returns it. dispatch sends a value to each subject under that key that currently has
 * subscribers. Both methods synchronize on the single registry instance, and per key it keeps a
 * list of entries, each pairing a subject with a one-shot flag.
 */
package com.fenmevo.wisdomseal.doc.utils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class SubjectRegistry {

    private static volatile SubjectRegistry instance;
    /**
     * Each entry map holds the subject under "subject" and a Boolean under "isOneshot". dispatch
     * casts both back, so both keys must be present.
     */
    private ConcurrentHashMap<Object, List<Map<String, Object>>> subjectsByKey;

    public static synchronized SubjectRegistry getInstance() {
        if (instance == null) {
            instance = new SubjectRegistry();
        }
        return instance;
    }

    public SubjectRegistry() {
        subjectsByKey = new ConcurrentHashMap<>();
    }

    /**
     * Every call adds a new subject, even for a key already present. Two observe calls on one key
     * therefore give two independent streams, and both receive later dispatches.
     */
    private synchronized Observable createSubject(Object key, boolean isOneshot) {
        List<Map<String, Object>> subjects = subjectsByKey.get(key);
        if (subjects == null) {
            subjects = new ArrayList<>();
            subjectsByKey.put(key, subjects);
        }
        PublishSubject subject = PublishSubject.create();
        Map<String, Object> map = new HashMap<>();
        map.put("subject", subject);
        map.put("isOneshot", isOneshot);
        subjects.add(map);
        return subject;
    }

    /**
     * Subjects created here are not one-shot, so dispatch keeps them in the list; nothing in this
     * class removes them.
     */
    public synchronized Observable observe(Object key) {
        return createSubject(key, false);
    }

    /**
     * 分发事件
     */
    public synchronized boolean dispatch(Object key, Object value) {
        if (key == null || value == null) {
            return false;
        }
        boolean keyActive = false;
        List<Map<String, Object>> subjects = subjectsByKey.get(key);
        if (subjects != null && subjects.size() != 0) {
            Iterator<Map<String, Object>> iterator = subjects.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> value1 = iterator.next();
                Subject subject = (Subject) value1.get("subject");
                boolean isOneShot = (boolean) value1.get("isOneshot");
                // A subject with no subscribers is skipped and the value is not kept for it,
                // because a PublishSubject does not replay to later subscribers.
                if (subject.hasObservers()) {
                    subject.onNext(value);
                    keyActive = true;
                }
                //只接受一次消息的直接移除
                if (isOneShot) {
                    subject.onCompleted();
                    iterator.remove();
                }
            }
        }
        return keyActive;
    }

}
