/*
 * Two mutable fields, both null until a caller fills them in.
 */
package cz.jalmevel.cityguide.model

// How full a street container is (CONTAINER_STATE attribute): its kind and the filled percentage.
class ContainerProgress {
    var title: String? = null
    var percent: Int? = null
}
