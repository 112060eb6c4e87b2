// Stand-in for the directions library's Directions (the same class as org.a.a.a.b, its shrunk name).
package org.route.directions.model;

public class Directions extends org.a.a.a.b {
}
