package shz.third;

/**
 * The result that a {@link ThirdApiRequest}'s analysis makes of the response body.
 */
public interface ThirdApiResponse {
}
