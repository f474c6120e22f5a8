/*
 * Serializable holder for a verification code's timing state: a deadline, a valid value and a
 * valid_life period. All three are stored as long values behind plain getters and setters, with no
 * checks.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

public class VerificationCode implements Serializable {

  private static final long serialVersionUID = 1L;

  private long deadline;

  /**
   * 是否可用
   */
  private long valid;

  /**
   * 有效期
   */
  private long valid_life;

  public long getDeadline() {
    return deadline;
  }

  public void setDeadline(long deadline) {
    this.deadline = deadline;
  }

  public long getValid() {
    return valid;
  }

  public void setValid(long valid) {
    this.valid = valid;
  }

  public long getValid_life() {
    return valid_life;
  }

  public void setValid_life(long valid_life) {
    this.valid_life = valid_life;
  }

}
