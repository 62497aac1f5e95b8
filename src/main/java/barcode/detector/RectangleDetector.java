package barcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

/**
 * <p>Grows a search box from a start point until each of its borders is free of black
 * points, then locates the corners of the region inside it.
 */
public final class RectangleDetector {
  private final int height;
  private final int width;
  private final int left;
  private final int right;
  private final int top;
  private final int bottom;
  private final BitMatrix bitMatrix;

  /**
   * @param image {@link BitMatrix} to search in
   *
   * @throws NotFoundException if the initial search box does not fit in the image
   */
  public RectangleDetector(BitMatrix image) throws NotFoundException {
    // The default is a 10-pixel box at the image centre. An image narrower or shorter than 11
    // pixels throws, because 10 / 2 + 5 reaches the edge.
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  /**
   * @param image {@link BitMatrix} to search in
   * @param initSize initial search area size
   * @param x x start point
   * @param y y start point
   *
   * @throws NotFoundException if the initial search box does not fit in the image
   */
  public RectangleDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
    this.bitMatrix = image;
    this.height = image.getHeight();
    this.width = image.getWidth();
    // The box spans initSize + 1 pixels inclusive, and an odd size rounds down: initSize 10 at x =
    // 50 gives columns 45 to 55.
    int halfsize = initSize / 2;
    this.left = x - halfsize;
    this.right = x + halfsize;
    this.top = y - halfsize;
    this.bottom = y + halfsize;
    // The whole starting box must lie inside the image, with both edges inclusive.
    if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * <p>Detects the region around the start point.
   *
   * @return corners of the region if it was found
   * @throws NotFoundException if the region reaches the image edge, no black point was
   *         found on its borders, or a corner could not be found
   */
  public ResultPoint[] detect() throws NotFoundException {
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;
    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;
    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundAtBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundAtTop = false;
      
    // Another pass runs whenever a border moved because of black, since widening one side
    // lengthens the segments the other sides scan.
    while (aBlackPointFoundOnBorder) {

      aBlackPointFoundOnBorder = false;

      boolean rightBorderNotWhite = true;
      // move the right border out while it holds black points,
      // or until it reaches the right edge of the image
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight)
                 && right < width) {
        rightBorderNotWhite = containsBlackPoint(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnRight = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }

      // Reaching the image edge on any side ends the search with no result.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      boolean bottomBorderNotWhite = true;
      // move the bottom border out while it holds black points,
      // or until it reaches the bottom edge of the image
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundAtBottom)
                 && bottom < height) {
        bottomBorderNotWhite = containsBlackPoint(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundAtBottom = true;
        } else if (!atLeastOneBlackPointFoundAtBottom) {
          bottom++;
        }
      }

      if (bottom >= height) {
        sizeExceeded = true;
        break;
      }

      boolean leftBorderNotWhite = true;
      // move the left border out while it holds black points,
      // or until it reaches the left edge of the image
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = containsBlackPoint(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnLeft = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      boolean topBorderNotWhite = true;
      // move the top border out while it holds black points,
      // or until it reaches the top edge of the image
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundAtTop) && top >= 0) {
        topBorderNotWhite = containsBlackPoint(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundAtTop = true;
        } else if (!atLeastOneBlackPointFoundAtTop) {
          top--;
        }
      }

      if (top < 0) {
        sizeExceeded = true;
        break;
      }

      // This is set only by a pass in which some border moved because of black.
      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }
    }

    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // The box width also bounds the corner searches on the top and bottom edges.
      int maxSize = right - left;

      ResultPoint z = null;
      // Each diagonal from (left, bottom - i) to (left + i, bottom) cuts off the bottom-left
      // corner. Growing i sweeps inward, so z is the black point nearest that corner.
      for (int i = 1; z == null && i < maxSize; i++) {
        z = findBlackPoint(left, bottom - i, left + i, bottom);
      }

      if (z == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint t = null;
      //go up right
      for (int i = 1; t == null && i < maxSize; i++) {
        // Same sweep for the top-left corner, giving t.
        t = findBlackPoint(left, top + i, left + i, top);
      }

      if (t == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint x = null;
      //go up left
      for (int i = 1; x == null && i < maxSize; i++) {
        // Same sweep for the top-right corner, giving x.
        x = findBlackPoint(right, top + i, right - i, top);
      }

      if (x == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint y = null;
      //go down left
      for (int i = 1; y == null && i < maxSize; i++) {
        // Same sweep for the bottom-right corner, giving y.
        y = findBlackPoint(right, bottom - i, right - i, bottom);
      }

      if (y == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      // The arguments are passed in the parameter order y, z, x, t, not in corner order.
      return centerEdges(y, z, x, t);

    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Samples distance points from (x1, y1) toward (x2, y2), excluding the end point. For i = 1 the
   * distance rounds to 1, so only the start is tested. For i = 3 the distance is round(4.24) = 4,
   * in steps of 0.75 on each axis.
   */
  private ResultPoint findBlackPoint(float x1, float y1, float x2, float y2) {

    int distance = MathUtils.round(MathUtils.distance(x1, y1, x2, y2));
    float xStep = (x2 - x1) / distance;
    float yStep = (y2 - y1) / distance;

    for (int i = 0; i < distance; i++) {
      int x = MathUtils.round(x1 + i * xStep);
      int y = MathUtils.round(y1 + i * yStep);
      if (this.bitMatrix.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }

    return null;
  }

  /**
   * Builds the corner points from the four found edge points, each moved by one pixel.
   *
   * @return {@link ResultPoint}[] describing corners of rectangular region. The first and
   *         last points are opposed on the diagonal, as are the second and third. They are
   *         derived from t, z, x and y in that order.
   */
  private ResultPoint[] centerEdges(ResultPoint y, ResultPoint z,
      ResultPoint x, ResultPoint t) {

    //
    //       t            x
    //
    //
    //
    //       z            y
    //

    float yi = y.getX();
    float yj = y.getY();
    float zi = z.getX();
    float zj = z.getY();
    float xi = x.getX();
    float xj = x.getY();
    float ti = t.getX();
    float tj = t.getY();

    // Which half of the image y lies in selects the set of one-pixel offsets. Both branches return
    // the points in the order t, z, x, y.
    if (yi < this.width / 2.0f) {
      return new ResultPoint[]{
          new ResultPoint(ti - 1, tj + 1),
          new ResultPoint(zi + 1, zj + 1),
          new ResultPoint(xi - 1, xj - 1),
          new ResultPoint(yi + 1, yj - 1),};
    } else {
      return new ResultPoint[]{
          new ResultPoint(ti + 1, tj + 1),
          new ResultPoint(zi + 1, zj - 1),
          new ResultPoint(xi - 1, xj + 1),
          new ResultPoint(yi - 1, yj - 1),};
    }
  }

  /**
   * Determines whether a segment contains a black point
   *
   * @param a          min value of the scanned coordinate
   * @param b          max value of the scanned coordinate
   * @param fixed      value of fixed coordinate
   * @param horizontal set to true if scan must be horizontal, false if vertical
   * @return true if a black point has been found, else false.
   */
  private boolean containsBlackPoint(int a, int b, int fixed, boolean horizontal) {

    // Both bounds a and b are scanned inclusively.
    if (horizontal) {
      for (int x = a; x <= b; x++) {
        if (this.bitMatrix.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = a; y <= b; y++) {
        if (this.bitMatrix.get(fixed, y)) {
          return true;
        }
      }
    }

    return false;
  }
}
