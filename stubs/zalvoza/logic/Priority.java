// Stands in for the job server's command priorities, lowest first.
package zalvoza.logic;

public enum Priority {
  LOW, NORMAL, HIGH, URGENT
}
