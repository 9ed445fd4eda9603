package com.l99.base;

/**
 * A list item view that sets itself up once after inflation and then shows one item at a time.
 */
public interface BindableView<T> {

    void init();

    void bind(T item);
}
