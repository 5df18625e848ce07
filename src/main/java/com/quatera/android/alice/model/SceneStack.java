/*
 * A last-in, first-out stack of scene objects backed by a LinkedList. pop and getTopObject return
 * null on an empty stack instead of throwing.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.SceneObject;

import java.util.LinkedList;

public class SceneStack {

    protected LinkedList<SceneObject> stack;

    public SceneStack() {
        stack = new LinkedList<SceneObject>();
    }

    public int size() {
        return stack.size();
    }

    public void push(SceneObject so) {
        stack.push(so);
    }

    public SceneObject pop() {
        // poll returns null when the stack is empty, whereas LinkedList.pop would throw.
        return stack.poll();
    }

    public SceneObject getTopObject() {
        return stack.peek();
    }
}
