/*
 * Mirrors a JSON task reply so that Gson can deserialize it. A top-level Response holds a request
 * id and Data. Data holds the task id, a numeric and a text status, result text, an error message
 * and a list of sentence details. Each detail carries start and end times, a speed, a word count
 * and its own list of words with offsets. Every class implements Serializable so the whole tree
 * can be written to a stream or Bundle. The types hold data only, with plain getters and setters
 * and no checks.
 */
package com.dorralor.pinkelephant.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LinkToTextModel implements Serializable {

    @SerializedName("Response")
    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    /**
     * This class is static nested so that Gson can build it without an outer instance.
     */
    public static class ResponseBean implements Serializable {

        @SerializedName("RequestId")
        private String RequestId;
        /**
         * Data is a single object, not a list; if the JSON sends an array here, Gson throws
         * JsonSyntaxException.
         */
        @SerializedName("Data")
        private DataBean Data;

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public DataBean getData() {
            return Data;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public static class DataBean implements Serializable {

            /**
             * Primitive int fields keep 0 when their key is absent, so 0 cannot be told apart from
             * a missing value.
             */
            @SerializedName("TaskId")
            private int TaskId;
            @SerializedName("Status")
            private int Status;
            @SerializedName("StatusStr")
            private String StatusStr;
            @SerializedName("Result")
            private String Result;
            @SerializedName("ErrorMsg")
            private String ErrorMsg;
            /**
             * Gson fills this with an ArrayList, but it stays null when the key is missing or the
             * value is JSON null, so code that loops over it must check for null first.
             */
            @SerializedName("ResultDetail")
            private List<ResultDetailBean> ResultDetail;

            public int getTaskId() {
                return TaskId;
            }

            public void setTaskId(int TaskId) {
                this.TaskId = TaskId;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

            public String getStatusStr() {
                return StatusStr;
            }

            public void setStatusStr(String StatusStr) {
                this.StatusStr = StatusStr;
            }

            public String getResult() {
                return Result;
            }

            public void setResult(String Result) {
                this.Result = Result;
            }

            public String getErrorMsg() {
                return ErrorMsg;
            }

            public void setErrorMsg(String ErrorMsg) {
                this.ErrorMsg = ErrorMsg;
            }

            public List<ResultDetailBean> getResultDetail() {
                return ResultDetail;
            }

            public void setResultDetail(List<ResultDetailBean> ResultDetail) {
                this.ResultDetail = ResultDetail;
            }

            /**
             * There is one entry per element of ResultDetail; WordsNum is read as sent, not
             * counted from Words, so the two can differ.
             */
            public static class ResultDetailBean implements Serializable {

                @SerializedName("FinalSentence")
                private String FinalSentence;
                @SerializedName("SliceSentence")
                private String SliceSentence;
                @SerializedName("StartMs")
                private int StartMs;
                @SerializedName("EndMs")
                private int EndMs;
                /**
                 * SpeechSpeed is a double so that fractional values survive; an int field would
                 * make Gson throw on a decimal such as 1.5.
                 */
                @SerializedName("SpeechSpeed")
                private double SpeechSpeed;
                @SerializedName("WordsNum")
                private int WordsNum;
                @SerializedName("Words")
                private List<WordsBean> Words;

                public String getFinalSentence() {
                    return FinalSentence;
                }

                public void setFinalSentence(String FinalSentence) {
                    this.FinalSentence = FinalSentence;
                }

                public String getSliceSentence() {
                    return SliceSentence;
                }

                public void setSliceSentence(String SliceSentence) {
                    this.SliceSentence = SliceSentence;
                }

                public int getStartMs() {
                    return StartMs;
                }

                public void setStartMs(int StartMs) {
                    this.StartMs = StartMs;
                }

                public int getEndMs() {
                    return EndMs;
                }

                public void setEndMs(int EndMs) {
                    this.EndMs = EndMs;
                }

                public double getSpeechSpeed() {
                    return SpeechSpeed;
                }

                public void setSpeechSpeed(double SpeechSpeed) {
                    this.SpeechSpeed = SpeechSpeed;
                }

                public int getWordsNum() {
                    return WordsNum;
                }

                public void setWordsNum(int WordsNum) {
                    this.WordsNum = WordsNum;
                }

                public List<WordsBean> getWords() {
                    return Words;
                }

                public void setWords(List<WordsBean> Words) {
                    this.Words = Words;
                }

                /**
                 * At the innermost level, each entry holds one word with its OffsetStartMs and
                 * OffsetEndMs; this class must stay Serializable for the enclosing lists to
                 * serialize.
                 */
                public static class WordsBean implements Serializable {

                    @SerializedName("OffsetStartMs")
                    private int OffsetStartMs;
                    @SerializedName("OffsetEndMs")
                    private int OffsetEndMs;
                    @SerializedName("Word")
                    private String Word;

                    public int getOffsetStartMs() {
                        return OffsetStartMs;
                    }

                    public void setOffsetStartMs(int OffsetStartMs) {
                        this.OffsetStartMs = OffsetStartMs;
                    }

                    public int getOffsetEndMs() {
                        return OffsetEndMs;
                    }

                    public void setOffsetEndMs(int OffsetEndMs) {
                        this.OffsetEndMs = OffsetEndMs;
                    }

                    public String getWord() {
                        return Word;
                    }

                    public void setWord(String Word) {
                        this.Word = Word;
                    }
                }
            }
        }
    }
}
