/*
 * Sends a POST to the news item's read path with include_older set to true, signed with the
 * current compact account; the base task handles the outcome.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class MarkNewsUnreadTask extends ObviTroTask {

  @Powder public String newsId;

  public MarkNewsUnreadTask() {}

  public MarkNewsUnreadTask(String newsId) {
    this.newsId = newsId;
  }

  @Override
  protected RequestBuilder request() {
    return ObviTro
      .path("/v2/news/"+newsId+"/read")
      .param("include_older", "true")
      .with(AccountUtils.compactAccount())
      .post();
  }
}
