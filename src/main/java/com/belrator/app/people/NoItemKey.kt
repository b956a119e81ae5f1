package com.belrator.app.people

/** Item key function that gives no key for any item. */
object NoItemKey : (Any?) -> Any? by { null }
