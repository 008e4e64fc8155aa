/*
 * Filter contract for ads, checked against a plain or a typed request.
 */
package unnamed;

public interface AdFilter<T> {

  boolean accepts(RequestInfo requestInfo);

  boolean acceptsRequest(TypedRequest<T> requestInfo);
}
